/*
 * Holds one interstitial ad: construction requests it at once, the load callback stores the result
 * in mInterstitialAd, and show() displays it once it is present.
 */
package io.github.lanrolin.admobincompose.components.interstitial

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdsState(
    private val activity: Activity,
    adUnit: String,
    onAdLoaded: (() -> Unit)?,
    onAdLoadFailed: ((LoadAdError) -> Unit)?,
    fullScreenContentCallback: FullScreenContentCallback?
) {
    /**
     * Null until a load succeeds, and set back to null after a failure; while it is null, show()
     * does nothing and returns null.
     */
    private var mInterstitialAd: InterstitialAd? = null

    init {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(activity, adUnit, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
                onAdLoadFailed?.invoke(adError)
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                // The caller's content callback is attached before onAdLoaded fires, so it is
                // already in place if the caller shows the ad from that hook.
                mInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
                onAdLoaded?.invoke()
            }
        })
    }

    fun show() = mInterstitialAd?.show(activity)
}
