/*
 * Callback an album list uses to report which album was tapped.
 */
package com.galvarex.refam.magazine.gallery

import com.galvarex.refam.model.Albums

interface AlbumListener {
    fun setPos(albumPos: Albums, position: Int)
}
