// Stand-in for the Mobile Ads SDK's interstitial ad (see ../Ads.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.deliver
import com.google.android.gms.ads.showed

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * This only logs and calls the callback; the SDK opens a full-screen ad.
     */
    fun show(activity: Activity) = showed(this, fullScreenContentCallback)

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            deliver(adUnitId, ::InterstitialAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
