/*
 * Row holder that lets a PdfReader render a requested page into the row's pdf_image PhotoView.
 */
package com.galvarex.refam.pdfreader

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.galvarex.refam.R

class PageHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun openPage(page: Int, pdfReader: PdfReader) {
        // The view is looked up on every bind rather than cached in the holder.
        pdfReader.openPage(page, itemView.findViewById<PhotoView>(R.id.pdf_image))
    }
}
