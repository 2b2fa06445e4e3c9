/*
 * Shows a magazine's articles as swipeable pages in a ViewPager, with a horizontal strip of
 * article thumbnails that slides up or down with swipes. onCreate reads the magazine id and
 * article list from the launching intent, and only when that list is non-empty does it build the
 * thumbnail strip and the pager. Swipes, arrow taps and thumbnail taps (through changeArticle) all
 * move the ViewPager. checarTab then shows or hides the arrows for the new position and asks the
 * pager adapter to redraw. getArticles and getAllImages can instead fetch data over the network
 * and rebuild the same views in Retrofit callbacks.
 */
package com.galvarex.refam.registration

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MiniAdapter
import com.galvarex.refam.magazine.WebPageArticleListener
import com.galvarex.refam.model.ArrayGallery
import com.galvarex.refam.model.ArticleMagazine
import com.galvarex.refam.model.Gallery
import com.galvarex.refam.model.HtmlArticles
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import com.galvarex.refam.ui.utils.OnSwipeTouchListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.io.File
import java.util.Objects

/**
 * Implements WebPageArticleListener so that the thumbnail adapter, which receives this activity,
 * can move the pager through changeArticle.
 */
class WebVisualizerActivity : AppCompatActivity(), WebPageArticleListener {

    lateinit var viewPager: ViewPager
    lateinit var rightNav: ImageView
    lateinit var leftNav: ImageView
    /**
     * Assigned only in setupPager, so refresh and checarTab must not run before setupPager has
     * been called at least once.
     */
    private lateinit var webVisualizerPagerAdapter: WebVisualizerPagerAdapter
    /**
     * Starts as the intent's list and is replaced when getArticles succeeds; checarTab compares
     * positions against its size to detect the last page.
     */
    lateinit var articles: ArrayList<ArticleMagazine>
    var idMagazine: Int = 0

    companion object {
        /**
         * translationY is an absolute pixel offset from the layout position, so the menu sits 600
         * px higher when shown and 600 px lower when hidden.
         */
        const val Y_TRANSLATION = 600f
        const val ANIMATION_DURATION = 450L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_visualizer)
        viewPager = findViewById(R.id.viewpager)
        leftNav = findViewById(R.id.left_nav)
        rightNav = findViewById(R.id.right_nav)
        // The pager opens on page 0, where there is nothing to go back to.
        leftNav.visibility = View.GONE
        idMagazine = intent.getIntExtra("idMagazine", 0)
        // If the "articles" extra is missing, this line throws, so callers must always supply it.
        articles = Objects.requireNonNull(
            intent.getParcelableArrayListExtra<ArticleMagazine>("articles") as ArrayList<ArticleMagazine>
        )
        Log.e("ERRR", "TTT: $idMagazine")
        Log.e("ERRR", "TTT: ${articles.size}")



        // A vertical swipe over the page area toggles the thumbnail menu: up shows it and down
        // hides it; horizontal swipes are only logged here.
        findViewById<LinearLayout>(R.id.visualizerWebViewLinearLayout)
            .setOnTouchListener(object :
                OnSwipeTouchListener(this) {
                override fun onSwipeBottom() {
                    hideImagesMenu()
                    Log.d("items", "left")
                }

                override fun onSwipeTop() {
                    Log.d("items", "top ")
                    showImagesMenu()
                }

                override fun onSwipeLeft() {
                    Log.d("items", "left")
                }

                override fun onSwipeRight() {
                    Log.d("items", "right")
                }
            })

        findViewById<ImageView>(R.id.hideImg).setOnClickListener {
            hideImagesMenu()
        }


        // With an empty list, neither the adapter nor the arrow click handlers are set up, so the
        // arrows do nothing.
        if (articles.size > 0) {
            setRecyclerG(articles, idMagazine)
            setupPager(articles)
        }


    }


    /**
     * Each call installs a fresh touch listener on the menu, replacing the previous one; once the
     * menu is open, a swipe in either vertical direction hides it again.
     */
    private fun showImagesMenu() {
        findViewById<RelativeLayout>(R.id.imagesMenuLinearLayout)
            .setOnTouchListener(object :
                OnSwipeTouchListener(this) {
                override fun onSwipeBottom() {
                    hideImagesMenu()
                    Log.d("items", "left")
                }

                override fun onSwipeTop() {
                    hideImagesMenu()
                    Log.d("items", "top")
                }

                override fun onSwipeLeft() {
                    Log.d("items", "left")
                }

                override fun onSwipeRight() {
                    Log.d("items", "right")
                }
            })
        // Animates to the shown offset; calling this again while the menu is already shown leaves
        // it in place because the target is absolute.
        findViewById<RelativeLayout>(R.id.imagesMenuLinearLayout)
            .animate()
            .translationY(-Y_TRANSLATION).duration = ANIMATION_DURATION
    }

    private fun hideImagesMenu() {
        findViewById<RelativeLayout>(R.id.imagesMenuLinearLayout)
            .animate()
            .translationY(Y_TRANSLATION).duration = ANIMATION_DURATION
    }


    /**
     * Returning true after loadUrl keeps every link the page follows inside the same WebView
     * instead of handing it to another app.
     */
    class webClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    //CHROME CLIENT
    class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {

        }
    }

    /**
     * Recursively deletes this magazine's folder, Refam/Revista/<idMagazine>, under external
     * storage; nothing happens if the folder is absent.
     */
    private fun borraHtml() {
        Log.e("BOORRRAR ", "TTTTTTTT\u00b7\u00b7")
        val ruta =
            "${Environment.getExternalStorageDirectory()}/Refam/Revista/" + idMagazine
        val file = File(ruta)
        if (file.exists()) {
            Log.e("EXISTE", "EDD")
            file.deleteRecursively()
        }
    }


    /**
     * Asynchronous: Retrofit on Android delivers onResponse and onFailure on the main thread, so
     * the RecyclerView can be touched directly in these callbacks.
     */
    fun getAllImages() {
        val retrofit = ApiClient.getClient()
        val ai: ApiInterface = retrofit?.create(ApiInterface::class.java) as ApiInterface
        val getAllImages: Call<ArrayGallery> = ai.getAllImeges()

        getAllImages.enqueue(object : Callback<ArrayGallery> {
            override fun onResponse(
                call: Call<ArrayGallery>, response: Response<ArrayGallery>
            ) {
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    val galleryObject = response.body()
                    // A null body or null gallery list leaves the current strip untouched.
                    galleryObject?.galleryImages?.let { setRecyclerGallery(it) }
                } else {
                    // Logs the error body's "message"; any other body logs "Error de Conexión".
                    val msg = response.errorBody().errorJson()
                        .optString("message", "Error de Conexión")
                    Timber.tag("message").w(msg)
                }
            }

            override fun onFailure(call: Call<ArrayGallery>, t: Throwable) {
                t.printStackTrace()
                Toast.makeText(this@WebVisualizerActivity, "Error de Conexión", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * setRecyclerG and setRecyclerGallery both target the same RecyclerView, so whichever runs
     * last decides what the strip shows.
     */
    private fun setRecyclerG(listGallery: ArrayList<ArticleMagazine>, idRev: Int) {
        val adapter = MiniAdapter(listGallery, this, this, idRev)
        val recyclerView = findViewById<RecyclerView>(R.id.articlePageRecyclerView)
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun setRecyclerGallery(listGallery: ArrayList<Gallery>) {
        val adapter = ArticlePageAdapter(listGallery, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.articlePageRecyclerView)
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * onPageSelected fires for finger swipes and for programmatic setCurrentItem calls, so the
     * arrows stay in step with every way of changing page.
     */
    private val webViewPageChangeListener: OnPageChangeListener = object : OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            Log.e("Page Change", "ERRR: $position")
            checarTab(position)
        }

        override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPx: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun setupPager(articleMagazineList: List<ArticleMagazine>) {
        // The adapter is given the idMagazine field, not a parameter, so that field must be set
        // before this call.
        webVisualizerPagerAdapter = WebVisualizerPagerAdapter(articleMagazineList, idMagazine, this)
        viewPager.addOnPageChangeListener(webViewPageChangeListener)
        viewPager.adapter = webVisualizerPagerAdapter
        // Steps back one page, for example from item 3 to 2; on item 0 it stays at 0.
        leftNav.setOnClickListener {
            var tab = viewPager.currentItem
            if (tab > 0) {
                tab--
                viewPager.currentItem = tab
            } else if (tab == 0) {
                viewPager.currentItem = tab
            }
            checarTab(viewPager.currentItem)
        }
        // No upper bound is checked here; ViewPager clamps the request to its last item, and the
        // arrow is already hidden on the last page.
        rightNav.setOnClickListener {
            val tab = viewPager.currentItem
            viewPager.currentItem = tab + 1
            // Runs checarTab directly as well, even though the page listener also calls it when
            // the page actually changes.
            checarTab(viewPager.currentItem)
        }
    }

    /**
     * The last-page test comes first, so with 5 articles i=4 shows only the left arrow, i=0 shows
     * only the right arrow and i=2 shows both; with a single article, i=0 matches the first branch
     * and shows only the left arrow.
     */
    fun checarTab(i: Int) {
        Log.e("Current Tab", "TAB: ${articles.size}")
        if (articles.size - 1 == i) {
            leftNav.visibility = View.VISIBLE
            rightNav.visibility = View.GONE
        } else if (i == 0) {
            leftNav.visibility = View.GONE
            rightNav.visibility = View.VISIBLE
        } else {
            leftNav.visibility = View.VISIBLE
            rightNav.visibility = View.VISIBLE
        }
        refresh()
        Log.e("Current Tab", "TAB: $i")
    }

    /**
     * Called by the thumbnail adapter with the tapped article's position, which is used directly
     * as the pager index.
     */
    override fun changeArticle(articlePos: Int) {
        Log.d("changeArticle", articlePos.toString())
        changePage(articlePos)
    }

    private fun changePage(pos: Int) {
        // Passing true animates the scroll, and onPageSelected then updates the arrows.
        viewPager.setCurrentItem(pos, true);

    }

    /**
     * Replaces articles and rebuilds both the strip and the pager from the server response; a null
     * body or list keeps the current content.
     */
    fun getArticles( magazineId: Int) {
        val retrofit = ApiClient.getClient()
        val ai: ApiInterface = retrofit?.create(ApiInterface::class.java) as ApiInterface

        val call: Call<HtmlArticles> = ai.getMagazineArticles(magazineId)

        call.enqueue(object : Callback<HtmlArticles> {
            override fun onResponse(
                call: Call<HtmlArticles>, response: Response<HtmlArticles>
            ) {
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    Log.d("response", response.body().toString())
                    val articlesResponse = response.body()

                     articlesResponse?.articles?.let {
                         articles = it
                         setRecyclerG(it, magazineId)
                         // Each call to setupPager adds the page listener again, so it runs once
                         // for every time the pager has been built.
                         setupPager(it)
                         Log.d("articlePos", "total articles = ${it.size}")
                     }
                    Timber.d(response.body().toString())
                } else {
                    Timber.tag("message").w("Error al cargar la revista")
                }
            }

            override fun onFailure(call: Call<HtmlArticles>, t: Throwable) {
                t.printStackTrace()
                Toast.makeText(this@WebVisualizerActivity, "Error al cargar la revista", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Notifies the pager adapter so the ViewPager re-reads its item count and re-checks its
     * current pages.
     */
    fun refresh(){
        webVisualizerPagerAdapter.notifyDataSetChanged()
    }
}
