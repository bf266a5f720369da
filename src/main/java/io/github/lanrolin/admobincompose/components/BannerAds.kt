/*
 * Hosts an AdMob AdView inside Compose through AndroidView. Size, unit id and listener are set
 * before the single loadAd call.
 */
package io.github.lanrolin.admobincompose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** Shows an AdView of [adSize] for [adUnitId] and loads an ad into it for [adListener]. */
@Composable
fun BannerAds(
    modifier: Modifier = Modifier,
    adUnitId: String,
    adSize: AdSize,
    adListener: AdListener
) {
    // factory runs only when the view is created. Later changes to these parameters do not reach
    // an existing AdView, and recomposition requests no new ad.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            AdView(context).apply {
                setAdSize(adSize)
                this.adUnitId = adUnitId
                this.adListener = adListener
                loadAd(AdRequest.Builder().build())
            }
        }
    )
}
