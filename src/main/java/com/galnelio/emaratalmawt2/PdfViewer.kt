/*
 * Shows a PDF file as a horizontal pager of page bitmaps that are rendered on demand with
 * Android's PdfRenderer and kept in Coil's memory cache. One renderer is opened from the file uri
 * on the IO dispatcher and shared by every page. One Mutex serializes each page render with the
 * renderer's close. A page first shows a white placeholder with a √2 ratio and starts a render
 * job; once the job publishes a finished bitmap, the page shows it zoomable through Coil, which
 * stores it under a per-page key so the page can come back without rendering again. The current
 * page is saved in shared preferences and scrolled back to once the page count is known.
 */
package com.galnelio.emaratalmawt2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.core.net.toFile
import coil.Coil
import coil.compose.rememberAsyncImagePainter
import coil.memory.MemoryCache
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.sqrt

@Composable
fun PdfViewer(
    modifier: Modifier = Modifier,
    uri: Uri
) {
    val context = LocalContext.current
    // The same file and "page" key are read below to restore the position, so a later PdfViewer
    // starts on the page last stored.
    val sharedPreference = context.getSharedPreferences("PREFERENCE_NAME" , Context.MODE_PRIVATE)

    val rendererScope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    // produceState restarts when uri changes. Its value stays null until the file is open, so
    // pageCount is 0 and the pager composes no page before a renderer exists.
    val renderer by produceState<PdfRenderer?>(null, uri) {
        var opened: PdfRenderer? = null
        val open = rendererScope.launch(Dispatchers.IO) {
            // uri.toFile() accepts only a file: uri.
            val input = ParcelFileDescriptor.open(uri.toFile(), ParcelFileDescriptor.MODE_READ_ONLY)
            // opened keeps the instance for the dispose block below.
            value = PdfRenderer(input).also { opened = it }
        }
        awaitDispose {
            // Apart from the scope, which leaving cancels; closed once opened, never during a render.
            rendererScope.launch(Dispatchers.IO + NonCancellable) {
                // Joining the open job first means that a renderer still opening when the viewer
                // leaves is closed as well.
                open.join()
                // Taking the mutex waits out any render in progress, since a PdfRenderer must not
                // be closed while one of its pages is open.
                mutex.lock()
                try {
                    opened?.close()
                } finally {
                    mutex.unlock()
                }
            }
        }
    }

    val imageLoader = Coil.imageLoader(LocalContext.current)
    val imageLoadingScope = rememberCoroutineScope()

    BoxWithConstraints(modifier.fillMaxSize()) {
        // This width in px sets the bitmap size of every page.
        val width = with(LocalDensity.current) { maxWidth.toPx() }.toInt()
        // Pages use a height-to-width ratio of √2. For example, a width of 1080 px gives a height
        // of 1527 px.
        val height = (width * sqrt(2f)).toInt()
        // It is keyed on renderer, so a new renderer gives a fresh count; the count is 0 while no
        // renderer is open.
        val pageCount by remember(renderer) { derivedStateOf { renderer?.pageCount ?: 0 } }

        val pagerState = rememberPagerState(initialPage = 0 , initialPageOffsetFraction = 0f)

        // This saved page is restored below.
        val savedPage = sharedPreference.getInt("page", 0)
        Log.e("call1111", savedPage.toString())
        // Each composed page writes pagerState.currentPage, not its own index, to "page". Reading
        // currentPage in page content recomposes the composed pages on every page change, so the
        // stored value follows the swipe.
        HorizontalPager(
            pageCount = pageCount,
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
        ) { index ->
            sharedPreference.edit().putInt("page" , pagerState.currentPage).apply()
            Log.e("index", pagerState.currentPage.toString())
            // The key includes the uri, so pages from different documents never share a cache
            // entry.
            val cacheKey = MemoryCache.Key("$uri-$index")
            // This is not keyed. A page's first composition takes the bitmap Coil still holds
            // under cacheKey, or null, and null starts a render.
            val bitmap = remember {
                mutableStateOf(imageLoader.memoryCache?.get(cacheKey)?.bitmap)
            }

            if (bitmap.value == null) {
                // Keyed on uri and index, the job is cancelled when the page leaves composition,
                // for example when it is swiped out of the pager's composed range.
                DisposableEffect(uri, index) {
                    // Each bitmap costs width × height × 4 bytes; 1080 × 1527 × 4 = 6,596,640
                    // bytes, about 6.6 MB per page.
                    val job = imageLoadingScope.launch(Dispatchers.IO) {
                        // The bitmap is allocated before taking the lock, so waiting pages do not
                        // hold up rendering.
                        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        // The lock also runs renders one at a time, since PdfRenderer allows only
                        // one open page.
                        mutex.withLock {
                            // A page disposed while it waited for the lock skips rendering.
                            if (!coroutineContext.isActive) return@launch
                            try {
                                // use closes the page even when render throws, so the next page
                                // can still be opened.
                                renderer?.openPage(index)?.use { page -> page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY) }
                            } catch (e: Exception) {
                                // page could not be rendered, keep the placeholder
                                return@launch
                            }
                        }
                        // Only a fully rendered bitmap is published, so a failed page keeps its
                        // white placeholder.
                        bitmap.value = bmp
                    }
                    onDispose {
                        job.cancel()
                    }
                }
                // The placeholder has the page's width-to-height ratio, 1 / √2 ≈ 0.707.
                Box(
                    Modifier
                        .background(Color.White)
                        .aspectRatio(1f / sqrt(2f))
                        .fillMaxSize()
                )
            } else {
                // memoryCacheKey makes Coil store the result under cacheKey, which the remember
                // above reads when this page is composed again.
                val painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .size(width, height)
                        .memoryCacheKey(cacheKey)
                        .data(bitmap.value)
                        .build()
                )
                ZoomableImage(
                    painter = painter,
                    modifier = Modifier
                        .background(Color.White)
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // This runs again once the pages are counted, scrolling to the saved page after a one-second wait.
        LaunchedEffect(pageCount) {
            delay(1000)
            // A restart on a new pageCount cancels a run still in its delay. Each run scrolls to
            // savedPage as it was read in the composition that started it.
            pagerState.animateScrollToPage(savedPage)
            Log.e("call", savedPage.toString())
        }

    }

}
