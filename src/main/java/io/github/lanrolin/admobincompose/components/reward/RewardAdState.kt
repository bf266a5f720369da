/*
 * Holds one rewarded ad for the activity given at construction. The load starts in init. A success
 * stores the ad and attaches the given full-screen callback; a failure clears the ad. Both
 * outcomes go to the optional lambdas, and show then presents the stored ad.
 */
package io.github.lanrolin.admobincompose.components.reward

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Starts loading when built, like InterstitialAdsState. */
class RewardAdState(
    private val activity: Activity,
    adUnit: String,
    callback: FullScreenContentCallback?,
    onAdLoaded: (() -> Unit)?,
    onAdLoadFailed: ((LoadAdError) -> Unit)?
) {
    private var mRewardedAd: RewardedAd? = null

    init {
        RewardedAd.load(activity, adUnit, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                onAdLoadFailed?.invoke(adError)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                mRewardedAd = ad
                // The callback is attached at load time, so it is in place before any show can
                // reach the ad.
                mRewardedAd?.fullScreenContentCallback = callback
                onAdLoaded?.invoke()
            }
        })
    }

    /** Does nothing and returns null until a load succeeds. */
    fun show(onUserEarnedReward: OnUserEarnedRewardListener) = mRewardedAd?.show(activity, onUserEarnedReward)
}
