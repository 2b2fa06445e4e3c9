/*
 * Declares a callback for switching to the article at a given position.
 */
package com.galvarex.refam.registration

interface WebPageArticleListener {
    fun changeArticle(articlePos: Int)
}
