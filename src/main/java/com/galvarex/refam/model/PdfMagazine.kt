/*
 * Mutable record for one magazine; every field defaults to an empty string.
 */
package com.galvarex.refam.model

data class PdfMagazine(
    var title: String = "",
    var date: String = "",
    var status: String = "",
    var pdf: String = "",
    var coverPage: String = ""
)
