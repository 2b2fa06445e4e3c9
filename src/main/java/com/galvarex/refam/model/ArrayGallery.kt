/*
 * Data class wrapping a list of Gallery items, empty by default.
 */
package com.galvarex.refam.model

data class ArrayGallery(
        val galleryImages: ArrayList<Gallery> = ArrayList()
    ) {

}
