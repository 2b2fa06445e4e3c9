/*
 * Lets GalleryAdapter report each bound Gallery item and its position to its owner.
 */
package com.galvarex.refam.magazine.gallery

import com.galvarex.refam.model.Gallery

interface GalleryListener {
    fun setPos(galleryPos: Gallery, position: Int)
}
