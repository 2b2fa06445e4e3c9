/*
 * Wraps a mutable list of Albums that starts empty, exposed as galleryAlbums.
 */
package com.galvarex.refam.model

class ArrayAlbums {
    val galleryAlbums = ArrayList<Albums>()

}
