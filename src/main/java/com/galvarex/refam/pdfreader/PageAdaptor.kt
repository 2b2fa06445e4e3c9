/*
 * RecyclerView adapter that shows one item_page row per page of a PdfReader; it is empty until
 * setupPdfRenderer supplies a reader and asks for a full rebind.
 */
package com.galvarex.refam.pdfreader

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R

class PageAdaptor : RecyclerView.Adapter<PageHolder>() {

    private var pdfReader: PdfReader? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_page, parent, false)
        return PageHolder(itemView)
    }

    fun setupPdfRenderer(pdfReader: PdfReader) {
        this.pdfReader = pdfReader
        // A full refresh is needed because the item count changes from zero to the page count.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // While no reader is set, there are zero items, so nothing is bound.
        return pdfReader?.pageCount ?: 0
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // Rendering runs synchronously during bind, on the thread RecyclerView binds on.
        pdfReader?.run {
            holder.openPage(position, this)
        }
    }
}
