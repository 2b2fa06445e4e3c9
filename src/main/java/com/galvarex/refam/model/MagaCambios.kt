/*
 * Holds the same two lists as HtmlMediaDos, but as a plain class, so two instances are equal only
 * if they are the same object.
 */
package com.galvarex.refam.model

class MagaCambios(
    val medias: ArrayList<MedModelClass> = arrayListOf(),
    var pages: ArrayList<ArticleMagazine> = arrayListOf()
)
