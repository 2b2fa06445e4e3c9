/*
 * Opens a local PDF read-only with Android's PdfRenderer and draws single pages into ImageViews as
 * full-size bitmaps. PdfRenderer allows only one open page at a time, so openPage closes the page
 * it kept from the previous call before opening the next. close releases the last page, the
 * descriptor and the renderer, and the reader cannot render afterwards.
 */
package com.galvarex.refam.pdfreader

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import java.io.File

class PdfReader(file: File) {

    val pageCount: Int
    private val fileDescriptor: ParcelFileDescriptor
    private val pdfRenderer: PdfRenderer
    /**
     * Kept open after rendering and closed only by the next openPage or by close.
     */
    private var currentPage: PdfRenderer.Page? = null

    init {
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // A file the renderer refuses (not a PDF, say) closes its descriptor again.
        pdfRenderer = try {
            PdfRenderer(fileDescriptor)
        } catch (e: Exception) {
            fileDescriptor.close()
            throw e
        }
        pageCount = pdfRenderer.pageCount
    }

    fun openPage(page: Int, pdfImage: ImageView) {
        // Indexes at or past the end are ignored, e.g. page 5 of a five-page file leaves the view
        // unchanged.
        if(page >= pageCount) return
        currentPage?.close()
        val rendererPage = pdfRenderer.openPage(page)
        // The bitmap matches the page's reported size at 4 bytes per pixel, e.g. 612 by 792 takes
        // about 1.9 MB.
        val bitmap = Bitmap.createBitmap(rendererPage.width, rendererPage.height, Bitmap.Config.ARGB_8888)
        rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        pdfImage.setImageBitmap(bitmap)
        currentPage = rendererPage
    }

    fun close() {
        currentPage?.close()
        fileDescriptor.close()
        pdfRenderer.close()
    }
}
