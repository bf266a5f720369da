/*
 * Makes an image pinch-zoomable and draggable. Scale and offset are kept in Compose state and
 * applied in a graphics layer, so the layout size never changes and only the drawing moves.
 */
package com.galnelio.emaratalmawt2

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale

/** Zooms from 1x to 5x by a pinch and moves by a drag while zoomed, never past its own edges. */
@Composable
fun ZoomableImage(painter: Painter, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    var scale by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // The Unit key keeps one gesture loop for the whole life of the composable; the loop reads
    // scale and offset through state, so it always sees current values.
    val gestures = Modifier.pointerInput(Unit) {
        detectTransformGestures { _, pan, zoom, _ ->
            scale = (scale * zoom).coerceIn(1f, 5f)
            // Scaling is about the center, so each side overhangs by size × (scale − 1) / 2. A
            // width of 1000 px at scale 3 allows ±1000 px; at scale 1 the bound is 0 and the
            // offset snaps back to zero.
            val maxX = size.width * (scale - 1) / 2
            val maxY = size.height * (scale - 1) / 2
            offset = Offset((offset.x + pan.x * scale).coerceIn(-maxX, maxX), (offset.y + pan.y * scale).coerceIn(-maxY, maxY))
        }
    }
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier.then(gestures).graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y),
        contentScale = contentScale
    )
}
