/*
 * Receives a tapped article's position from MiniAdapter to change articles.
 */
package com.galvarex.refam.magazine

interface WebPageArticleListener {
    fun changeArticle(articlePos: Int)
}
