/*
 * Pairs a numeric magazineId with that magazine's ArticleMagazine list in atrticlesMagazine.
 */
package com.galvarex.refam.model

data class HtmlMagazine(
    var magazineId: Int = 0,
    val atrticlesMagazine: ArrayList<ArticleMagazine> = ArrayList()
)
