/*
 * Wraps a list of ArticleMagazine items, empty by default.
 */
package com.galvarex.refam.model

data class HtmlArticles(
    val articles:ArrayList<ArticleMagazine> = ArrayList()
)
