/*
 * Declares a callback that receives an ItemGallery and its position.
 */
package com.galvarex.refam.magazine.gallery

import com.galvarex.refam.model.ItemGallery

interface DetalleGalleryListener {
    fun setPos(albumPos: ItemGallery, position: Int)
}
