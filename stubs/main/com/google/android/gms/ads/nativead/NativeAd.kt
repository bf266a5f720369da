// Stand-in for the Mobile Ads SDK's native ad (see ../Ads.kt).
package com.google.android.gms.ads.nativead

import android.util.Log

class NativeAd {
    /**
     * This only logs; the SDK also frees the ad.
     */
    fun destroy() {
        Log.i("Ads", "NativeAd destroyed")
    }
}

class NativeAdOptions
