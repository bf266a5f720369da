// Stand-in for the Google Mobile Ads SDK (an ad service, not served here), with only the members called.
// A load with a non-empty ad unit id succeeds on the main thread; an empty one fails, as a bad id does.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

/**
 * Any non-empty unit id loads here with no network request, while the Mobile Ads SDK fetches an ad
 * and can fail with no fill.
 */
internal fun <T> deliver(adUnitId: String, ad: () -> T, loaded: (T) -> Unit, failed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (adUnitId.isEmpty()) return@post failed(LoadAdError("Invalid ad unit id"))
        Log.i("Ads", "loaded $adUnitId")
        loaded(ad())
    }
}

internal fun showed(ad: Any, callback: FullScreenContentCallback?) {
    Log.i("Ads", "${ad.javaClass.simpleName} showed")
    callback?.onAdShowedFullScreenContent()
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId = ""
    var adListener: AdListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
    }

    fun setAdSize(size: AdSize) {
        minWidth = (size.width * resources.displayMetrics.density).toInt()
        minHeight = (size.height * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) =
        deliver(adUnitId, {}, { adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
}

class AdLoader {
    class Builder(context: Context, private val adUnitId: String) {
        private var listener: AdListener? = null
        private var onLoaded: (NativeAd) -> Unit = {}

        /**
         * The options are ignored in this stub, unlike the SDK, which applies them to the loaded
         * ad.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun forNativeAd(onLoaded: (NativeAd) -> Unit) = apply { this.onLoaded = onLoaded }
        fun build() = this
        fun loadAd(request: AdRequest) =
            deliver(adUnitId, ::NativeAd, { onLoaded(it); listener?.onAdLoaded() }, { listener?.onAdFailedToLoad(it) })
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class RewardItem(val amount: Int)
