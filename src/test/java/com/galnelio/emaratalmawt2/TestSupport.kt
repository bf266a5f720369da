/*
 * Lets Robolectric tests drive Compose by hand. setUpFrames binds the Compose main dispatcher to
 * the current test's paused Choreographer. waitUntil moves the main looper's clock and forces
 * layout until a condition holds. The tree helpers flatten views and semantics nodes depth-first
 * for lookups.
 */
package com.galnelio.emaratalmawt2

import android.app.Activity
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.view.children
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** Frames run as the clock moves (an endless animation never idles), on this test's Choreographer (robolectric#9043). */
fun setUpFrames() {
    ShadowChoreographer.setPaused(true)
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    // The dispatcher is a process-wide singleton, so it would otherwise keep the Choreographer of
    // an earlier test.
    ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
    ReflectionHelpers.setField(dispatcher.frameClock, "choreographer", Choreographer.getInstance())
    // A flag left true would make the dispatcher believe a dispatch is already scheduled, so it
    // would never post one to the new Choreographer.
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
}

/** Moves the clock and lays out (nothing draws here) until [done]; 10 s at least. */
fun Activity.waitUntil(done: () -> Boolean) {
    // 1000 rounds of 20 ms move the clock 20 s. The 10 ms real sleeps give background threads time
    // to run.
    repeat(1000) {
        views().filterIsInstance<ViewRootForTest>().forEach { it.view.requestLayout() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
    error("timed out")
}

fun logged(message: String, tag: String = "Ads") = ShadowLog.getLogsForTag(tag).any { it.msg == message }

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.tree() } ?: emptySequence())

fun Activity.views() = window.decorView.tree()

fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

fun Activity.semanticsNodes() = views().filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.tree() }
