// Stand-in for the Mobile Ads SDK's rewarded ad (see ../Ads.kt); showing it grants one reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem
import com.google.android.gms.ads.deliver
import com.google.android.gms.ads.showed

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        showed(this, fullScreenContentCallback)
        // Here the reward, amount 1, comes at once; the SDK grants it when the user earns it.
        listener.onUserEarnedReward(RewardItem(1))
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            deliver(adUnitId, ::RewardedAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
