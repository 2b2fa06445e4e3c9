/*
 * Holds a fixed in-memory list of seven sample magazine issues, built once when the object is
 * first used. Each issue has a title, a PDF file name and a cover drawable.
 */
package com.galvarex.refam.magazine.gallery.dummy

import com.galvarex.refam.R
import com.galvarex.refam.model.Gallery

/**
 * Helper class for providing sample content for user interfaces.
 */
object ImageGalleryDummy {

    /**
     * A list of sample (dummy) items.
     */
    val ITEMS: MutableList<MagazineItem> = ArrayList()

    /**
     * A map of sample (dummy) items.
     */
    val ITEM_MAP: MutableMap<String, Gallery> = HashMap()

    private val COUNT = 7

    init {
        // Items are added in month order, so ITEMS[0] is January and ITEMS[6] is July.
        addItem(MagazineItem("Enero 2020", "Revista ENERO 2020.pdf" ,R.drawable.enero))
        addItem(MagazineItem("Febrero 2020", "Revista FEBRERO 2020.pdf" ,R.drawable.febrero))
        addItem(MagazineItem("Marzo 2020", "Revista MARZO 2020.pdf" ,R.drawable.marzo))
        addItem(MagazineItem("Abril 2020", "Revista ABRIL 2020.pdf" ,R.drawable.portada_abril_op))
        addItem(MagazineItem("Mayo 2020", "Revista MAYO 2020.pdf" ,R.drawable.mayo))
        addItem(MagazineItem("Junio 2020", "Revista JUNIO 2020.pdf" ,R.drawable.junio))
        addItem(MagazineItem("Julio 2020", "Revista JULIO 2020.pdf" ,R.drawable.julio))
    }

    private fun addItem(item: MagazineItem) {
        // Items are only appended, and duplicates would be kept.
        ITEMS.add(item)
    }

    private fun createDummyItem(position: Int): MagazineItem {
        return MagazineItem("Abril 2020", "Vistas app parte 1.pdf" ,R.drawable.portada_abril_op)
    }

    /**
     * Builds a header followed by one line per unit of position. For example, position 2 gives
     * "Details about Item: 2" plus two detail lines.
     */
    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        for (i in 0 until position) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * image holds a drawable resource id, not pixel data.
     */
    data class MagazineItem(val title: String, val pdfName: String, val image: Int)
}
