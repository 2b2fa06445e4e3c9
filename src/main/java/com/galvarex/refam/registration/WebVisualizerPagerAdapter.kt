/*
 * Feeds a ViewPager one page per article: instantiateItem builds a WebView that loads the
 * article's stored html as a file URL and adds it to the container, and destroyItem removes it.
 * The WebView itself is the page key, which isViewFromObject checks by identity.
 */
package com.galvarex.refam.registration

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.galvarex.refam.model.ArticleMagazine
import java.io.File

/**
 * One WebView per article, loading the article's html downloaded under
 * /Android/.Refam/Revista/<idMagazine>/ (css, js and media are beside it).
 */
class WebVisualizerPagerAdapter(private val articles: List<ArticleMagazine>,
                                private val idMagazine: Int,
                                private val context: Context) : PagerAdapter() {

    override fun getCount(): Int = articles.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    @SuppressLint("SetJavaScriptEnabled")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        // File access lets the page load its css, js and media from that folder.
        webView.settings.allowFileAccess = true
        webView.webViewClient = WebVisualizerActivity.webClient()
        webView.webChromeClient = WebVisualizerActivity.MyWebChromeClient()
        // Only the last path segment is used, matching the saved name: /a/b/art1.html loads
        // .../Revista/12/art1.html.
        val localPath = ContextCompat.getExternalFilesDirs(context, null)[0].toString() +
                "/Android/.Refam/Revista/" + idMagazine + "/" + File(articles[position].getHtmlFile() ?: "").name
        webView.loadUrl("file://$localPath")
        container.addView(webView)
        return webView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
