/*
 * Callback for picking a magazine by its PDF name and its list position.
 */
package com.galvarex.refam.magazine.magazinelist

interface MagazineItemListener {
    fun selectMagazine(pdfName: String, position:Int)
}
