/*
 * Checks the ad state holders on a bare ComponentActivity. A native ad state must survive
 * recomposition and must not outlive a destroyed activity. Rewarded ads must load, show and
 * reward, or fail for an empty unit id. Each remember function must give null unless an Activity
 * is behind LocalContext. Loads complete through the main looper, so every check waits with
 * waitUntil.
 */
package io.github.lanrolin.admobincompose

import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.galnelio.emaratalmawt2.*
import com.google.android.gms.ads.FullScreenContentCallback
import io.github.lanrolin.admobincompose.components.interstitial.rememberInterstitialAdsState
import io.github.lanrolin.admobincompose.components.native_.NativeAdState
import io.github.lanrolin.admobincompose.components.native_.rememberCustomNativeAdState
import io.github.lanrolin.admobincompose.components.reward.RewardAdState
import io.github.lanrolin.admobincompose.components.reward.rememberCustomRewardAd
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private fun activity() = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @Before
    fun setUp() = setUpFrames()

    @Test
    fun nativeAdIsPostedOrDestroyedWithItsActivity() {
        val activity = activity().get()
        val states = mutableListOf<NativeAdState?>()
        val recompose = mutableStateOf(0)
        // Reading recompose.value subscribes the content, so bumping it recomposes and appends a
        // second state.
        activity.setContent { recompose.value; states += rememberCustomNativeAdState("native") }
        activity.waitUntil { states[0]?.nativeAd?.value != null }
        recompose.value++
        activity.waitUntil { states.size > 1 }
        // Both entries are the same object, which shows the state was remembered, not rebuilt.
        assertSame(states[0], states[1])

        val gone = activity()
        // Its activity is destroyed before the load can be delivered, so the ad is expected to be
        // destroyed and never published.
        val late = NativeAdState(gone.get(), "native", null, null)
        gone.pause().stop().destroy()
        activity.waitUntil { logged("NativeAd destroyed") }
        assertNull(late.nativeAd.value)
    }

    @Test
    fun rewardAdLoadsAndShowsOrFailsForAnEmptyUnit() {
        val activity = activity().get()
        // Destructured into four separate vars that the lambdas below capture.
        var (loaded, failed, showed, rewarded) = listOf(false, false, false, false)
        var states = listOf<RewardAdState?>()
        activity.setContent {
            states = listOf(
                rememberCustomRewardAd("reward", onAdLoaded = { loaded = true }, callback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() { showed = true }
                }),
                rememberCustomRewardAd("", onAdLoadFailed = { failed = true })
            )
        }
        activity.waitUntil { loaded && failed }
        states[0]!!.show { rewarded = true }
        // Showing and rewarding happen synchronously, so both flags are set once show returns.
        assertTrue(showed && rewarded)
        // The empty unit failed to load, so show finds no ad and returns null.
        assertNull(states[1]!!.show { })
    }

    @Test
    fun rememberNeedsAnActivityBehindTheContext() {
        val activity = activity().get()
        var states = listOf<Any?>()
        activity.setContent {
            // ContextWrapper(activity) unwraps to the activity, so this state is created.
            CompositionLocalProvider(LocalContext provides ContextWrapper(activity)) { states = listOf(rememberInterstitialAdsState("interstitial")) }
            CompositionLocalProvider(LocalContext provides activity.application) {
                states += listOf(rememberInterstitialAdsState("interstitial"), rememberCustomNativeAdState("native"), rememberCustomRewardAd("reward"))
            }
        }
        activity.waitUntil { states.isNotEmpty() }
        assertNotNull(states[0])
        assertEquals(listOf(null, null, null), states.drop(1))
    }
}
