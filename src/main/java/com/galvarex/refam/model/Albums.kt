/*
 * Holds one album's name, id, status and cover, each defaulting to empty.
 */
package com.galvarex.refam.model

data class Albums (
    var name: String = "",
    var id: String = "",
    var status: String = "",
    var cover: String = ""

    )
