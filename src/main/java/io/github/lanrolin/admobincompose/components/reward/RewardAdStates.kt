/*
 * Composable that creates a RewardAdState for the Activity obtained from the current context, or
 * returns null when getActivity yields none.
 */
@file:JvmName("RewardAdStateKt")

package io.github.lanrolin.admobincompose.components.reward

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import io.github.lanrolin.admobincompose.utils.LibraryUtils

@Composable
fun rememberCustomRewardAd(
    adUnit: String,
    onAdLoadFailed: ((LoadAdError) -> Unit)? = null,
    onAdLoaded: (() -> Unit)? = null,
    callback: FullScreenContentCallback? = null
): RewardAdState? {
    val activity = with(LibraryUtils) { LocalContext.current.getActivity() }
    return activity?.let {
        // Keyed on the Activity and adUnit only: the three callbacks are captured when the state
        // is first built for that pair, and values passed on later recompositions are not used.
        remember(it, adUnit) {
            RewardAdState(
                activity = it,
                adUnit = adUnit,
                callback = callback,
                onAdLoaded = onAdLoaded,
                onAdLoadFailed = onAdLoadFailed
            )
        }
    }
}
