/*
 * Drives MainActivity under Robolectric against a local HTTP server that serves a PDF built with
 * PDFBox. It checks the download, reuse of the book by URL, page rendering and restore, and ads.
 * The book file and the shared preferences stand for what an earlier run left, and keepBook writes
 * both. Activities start through launch and are awaited with waitUntil, and state is read from the
 * Compose semantics tree and from log lines.
 */
package com.galnelio.emaratalmawt2

import android.content.Context
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.ProgressBarRangeInfo.Companion.Indeterminate
import androidx.compose.ui.semantics.SemanticsActions.ScrollToIndex
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import coil.Coil
import coil.memory.MemoryCache
import com.downloader.PRDownloader
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CountDownLatch
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
    private val book = File(getRootDirPath(context), "myFile.pdf")
    /**
     * A count of 0 lets the server answer at once. A test that must see the loading state sets a
     * count of 1 before launching and counts it down once the spinner shows.
     */
    private var gate = CountDownLatch(0)
    /**
     * Kept so that tearDown can destroy every launched activity, including a second launch within
     * one test.
     */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Serves three black pages at /book.pdf once [gate] opens; other paths answer 404. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The handler blocks in gate.await on the server's thread, so the client waits while the
        // test carries on.
        createContext("/") { exchange ->
            gate.await()
            val body = pdf(3).takeIf { exchange.requestURI.path == "/book.pdf" }
            // A length of -1 sends the 404 with no body; a 200 sends the exact PDF length.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        start()
    }
    /**
     * This is the free port the OS picked for port 0.
     */
    private val url = "http://127.0.0.1:${server.address.port}/book.pdf"

    @Before
    fun setUp() = setUpFrames()

    @After
    fun tearDown() {
        launched.forEach { it.pause().stop().destroy() }
        // Opening gate releases any handler still waiting before the server stops.
        gate.countDown()
        server.stop(0)
    }

    private fun pdf(pages: Int) = PDDocument().use { document ->
        repeat(pages) { PDPageContentStream(document, PDPage().also(document::addPage)).use { it.addRect(0f, 0f, 612f, 792f); it.fill() } }
        ByteArrayOutputStream().also(document::save).toByteArray()
    }

    private fun launch(bookUrl: String = url): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().also { launched += it }
        // The URL is set between create and start.
        controller.get().setting.value = controller.get().setting.value.copy(url = bookUrl)
        return controller.start().resume().visible().get()
    }

    private fun keepBook(pages: Int, bookUrl: String = url) {
        book.parentFile!!.mkdirs()
        book.writeBytes(pdf(pages))
        // The stored URL matches what firstOpenDownloadsTheBook checks after a download, so this
        // mimics a finished download.
        preferences.edit().putString("url", bookUrl).apply()
    }

    /**
     * An indeterminate progress bar anywhere in the semantics tree counts as loading.
     */
    private fun MainActivity.loading() =
        semanticsNodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == Indeterminate }

    private fun MainActivity.pager() = semanticsNodes().firstOrNull { ScrollToIndex in it.config }

    @Test
    fun startShowsTheTitleAndTheBanner() {
        val activity = launch()
        // The Text property holds a list of AnnotatedString, so a single text "Books" reads
        // "[Books]".
        activity.waitUntil { activity.semanticsNodes().any { it.config.getOrNull(SemanticsProperties.Text)?.toString() == "[Books]" } }
        assertTrue(activity.application is AppClass)
        assertNotNull(PRDownloader.executor)
        // "loaded <unit id>" is logged under "Ads" on each successful load.
        activity.waitUntil { logged("loaded ${activity.getString(R.string.banner_ad_unit)}") }
    }

    @Test
    fun firstOpenDownloadsTheBook() {
        gate = CountDownLatch(1)
        val activity = launch()
        // With gate held, the spinner must show before any byte arrives.
        activity.waitUntil { activity.loading() }
        gate.countDown()
        activity.waitUntil { !activity.loading() && activity.pager() != null }
        assertEquals(3, Loader.loadPDF(book).use { it.numberOfPages })
        assertEquals(url, preferences.getString("url", null))
    }

    @Test
    fun laterOpenKeepsTheBookUntilTheUrlChanges() {
        keepBook(2)
        val activity = launch()
        activity.waitUntil { activity.pager() != null }
        // A book already kept for the same URL is expected not to be fetched again.
        assertFalse(logged("Success", "PRDownloader"))
        val changed = "$url?edition=2"
        gate = CountDownLatch(1)
        activity.setting.value = activity.setting.value.copy(url = changed)
        activity.waitUntil { activity.loading() }
        gate.countDown()
        activity.waitUntil { logged("Success", "PRDownloader") && activity.pager() != null }
        assertEquals(changed, preferences.getString("url", null))
    }

    @Test
    fun failedDownloadKeepsLoadingAndSavesNoUrl() {
        val activity = launch(url.replace("book", "missing"))
        activity.waitUntil { logged("onError", "PRDownloader") }
        assertTrue(activity.loading())
        assertNull(preferences.getString("url", null))
    }

    @Test
    fun readerRendersEveryPageAndReturnsToTheSavedOne() {
        keepBook(3)
        val activity = launch()
        val cache = Coil.imageLoader(context).memoryCache!!
        val firstPage = MemoryCache.Key("${Uri.fromFile(book)}-0")
        // The cache key of the first page is the file uri plus index 0, as PdfViewer builds it.
        activity.waitUntil { cache[firstPage] != null }
        // Pixel (100, 100) reads opaque black, 0xFF000000.
        assertEquals(0xFF000000.toInt(), cache[firstPage]!!.bitmap.getPixel(100, 100))
        val scrollToIndex = activity.pager()!!.config[ScrollToIndex].action!!
        // With three pages the valid indices are 0 to 2, so 3 fails.
        assertTrue(runCatching { scrollToIndex(3) }.isFailure)
        scrollToIndex(2)
        activity.waitUntil { preferences.getInt("page", 0) == 2 }

        val reopened = launch()
        val position = { reopened.pager()?.config?.get(SemanticsProperties.HorizontalScrollAxisRange)?.value?.invoke() }
        // The reopened pager starts at 0 and reaches the saved page 2 after PdfViewer's one-second
        // delay.
        reopened.waitUntil { position() == 0f }
        reopened.waitUntil { position() == 2f }
    }

    @Test
    fun interstitialShowsFiveSecondsAfterTheScreenAppears() {
        keepBook(1)
        // The delay runs on real time, not on the looper's clock.
        val start = Instant.now()
        val activity = launch()
        activity.waitUntil { logged("InterstitialAd showed") }
        assertTrue(Duration.between(start, Instant.now()) >= Duration.ofSeconds(5))
    }

    @Test
    fun defaultPreviewComposesTheMainScreen() {
        val previewUrl = "https://files.example/document.pdf"
        keepBook(1, previewUrl)
        val activity = launch(previewUrl)
        activity.setContent { DefaultPreview() }
        activity.waitUntil { activity.pager() != null }
        assertEquals(previewUrl, preferences.getString("url", null))
    }
}
