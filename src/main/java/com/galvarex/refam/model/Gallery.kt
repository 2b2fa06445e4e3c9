/*
 * Plain holder for a gallery item's metadata, with every field defaulting to an empty string.
 */
package com.galvarex.refam.model

data class Gallery(
    var id: String = "",
    var name: String = "",
    var size: String = "",
    var date: String = "",
    var status: String = "",
    var category: String = "",
    var route: String = "",
    var createdAt: String = "",
    var updatedAt: String = ""
)
