/*
 * Holds media and page lists, both empty by default; only pages can be reassigned.
 */
package com.galvarex.refam.model

data class HtmlMediaDos (
    val medias: ArrayList<MedModelClass> = arrayListOf(),
    var pages: ArrayList<ArticleMagazine> = arrayListOf()
)
