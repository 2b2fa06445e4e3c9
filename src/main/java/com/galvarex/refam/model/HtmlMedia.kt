/*
 * Wraps a single MagaCambios, which holds media and page lists, as magazines.
 */
package com.galvarex.refam.model

data class HtmlMedia(
    val magazines: MagaCambios
)
