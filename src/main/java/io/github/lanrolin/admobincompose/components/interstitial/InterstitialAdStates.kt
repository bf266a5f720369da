/*
 * Builds an InterstitialAdsState for the Activity obtained from the composition's context and
 * keeps it across recompositions, or returns null when getActivity yields none.
 */
@file:JvmName("InterstitialAdsKt")

package io.github.lanrolin.admobincompose.components.interstitial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import io.github.lanrolin.admobincompose.utils.LibraryUtils

@Composable
fun rememberInterstitialAdsState(
    adUnit: String,
    onAdLoaded: (() -> Unit)? = null,
    onAdLoadFailed: ((LoadAdError) -> Unit)? = null,
    fullScreenContentCallback: FullScreenContentCallback? = null
): InterstitialAdsState? {
    val activity = with(LibraryUtils) { LocalContext.current.getActivity() }
    return activity?.let {
        // Only activity and adUnit are keys, so callbacks passed on later recompositions are
        // ignored, and a change to either key creates a new state that starts a fresh load.
        remember(it, adUnit) {
            InterstitialAdsState(
                activity = activity,
                adUnit = adUnit,
                onAdLoaded = onAdLoaded,
                onAdLoadFailed = onAdLoadFailed,
                fullScreenContentCallback = fullScreenContentCallback
            )
        }
    }
}
