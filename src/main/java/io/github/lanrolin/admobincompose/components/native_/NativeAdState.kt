/*
 * Requests one native ad on construction and publishes it through the nativeAd LiveData, which
 * stays empty until the loader delivers an ad.
 */
package io.github.lanrolin.admobincompose.components.native_

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class NativeAdState(
    activity: Activity,
    adUnit: String,
    adListener: AdListener?,
    adOptions: NativeAdOptions?,
) {

    val nativeAd = MutableLiveData<NativeAd>()

    init {
        // Options and listener are applied only when they are non-null; otherwise the builder's
        // defaults stay in effect.
        AdLoader
            .Builder(activity, adUnit)
            .apply { adOptions?.let { withNativeAdOptions(it) } }
            .apply { adListener?.let { withAdListener(it) } }
            .forNativeAd {
                // Release the ad if the activity is already gone
                if (activity.isDestroyed) {
                    it.destroy()
                    return@forNativeAd
                }
                // postValue can be called from any thread, and observers receive the ad later on
                // the main thread.
                nativeAd.postValue(it)
            }
            .build()
            .run { loadAd(AdRequest.Builder().build()) }
    }
}
