/*
 * Mutable record of an id, token and os; id defaults to zero.
 */
package com.galvarex.refam.model

data class TokenUpdate(
    var id: Int = 0,
    var tokenFirebase: String = "",
    var os: String = ""
)
