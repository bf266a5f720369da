// Stand-in for Android's native PDF engine, absent under Robolectric: its hidden PdfProcessor on PDFBox.
package shadows

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Backs the hidden PdfProcessor with one PDFBox document, loaded by create and closed by
 * ensurePdfDestroyed.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class ShadowPdfProcessor {
    private var document: PDDocument? = null

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getNumPages() = document!!.numberOfPages

    @Implementation
    fun getPageWidth(page: Int) = document!!.getPage(page).mediaBox.width.toInt()

    @Implementation
    fun getPageHeight(page: Int) = document!!.getPage(page).mediaBox.height.toInt()

    @Implementation
    fun retainPage(page: Int) = Unit

    @Implementation
    fun releasePage(page: Int) = Unit

    @Implementation
    fun ensurePdfDestroyed() {
        document?.close()
        document = null
    }

    @Implementation
    fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forms: Boolean) {
        val (w, h) = bitmap.width to bitmap.height
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.scale(w / getPageWidth(page).toDouble(), h / getPageHeight(page).toDouble())
        PDFRenderer(document).renderPageToGraphics(page, graphics)
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }
}
