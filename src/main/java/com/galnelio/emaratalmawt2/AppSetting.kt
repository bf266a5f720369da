/*
 * Groups five string settings; each defaults to empty, so construction needs no arguments.
 */
package com.galnelio.emaratalmawt2

data class AppSetting(
    val bannerAdUnit : String = "",
    val interstitialAdUnit : String = "",
    val title :String="",
    val url :String="",
    val appid :String="",
)
