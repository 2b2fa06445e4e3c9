/*
 * Robolectric tests for the magazine home lists and offline storage: sending the push token,
 * searching by year and month, downloading a magazine's pages and media to external storage and
 * DatabaseHandler rows, reopening it from disk, updating an older copy, and what happens when
 * files fail or are refused. Every test starts through home, which stores a user id and push token
 * with SharePreference, builds MainListMagazineActivity through a controller kept in a field, and
 * waits until the lists and the main title are filled. Taps on a magazine queue a reader start
 * that readerIntent waits for and consumes; the tests then check files under magazineDir, database
 * rows, or build the reader from that intent. The gateway rule is reset after each test so an
 * injected failure stays inside one test.
 */
package com.galvarex.refam.magazine.magazinelist

import com.galvarex.refam.waitFor
import com.galvarex.refam.waitForAnswers
import android.app.AlertDialog
import android.content.Context
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.magazine.PdfWebActivity
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.registration.WebVisualizerActivity
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.galvarex.refam.utils.DatabaseHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class MagazineListTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    /**
     * The application context shared by the preferences, the database handler and the file paths.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Kept in a field so filesThatFailAfterLeavingTheScreenAreDropped can pause, stop and destroy
     * the same activity it tapped.
     */
    private lateinit var controller: ActivityController<MainListMagazineActivity>

    private fun home(userId: Int, pushToken: String): MainListMagazineActivity {
        // Both values are written before the activity is built, since the first test expects the
        // pair already recorded by the server once home has loaded.
        SharePreference(app).saveValue(UserSession.USER_ID, userId)
        SharePreference(app).saveValue(UserSession.TOKEN_FIR, pushToken)
        controller = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup()
        val main = controller.get()
        // Waits for three things at once: the second latest-magazine holder bound, exactly two
        // items in the sargento list, and the April 2020 title on the main heading, so no test
        // asserts on half-loaded lists.
        waitFor("home lists") {
            val v = main.supportFragmentManager.findFragmentByTag(MagazineListFragment::class.java.name)?.view
            v?.findViewById<RecyclerView>(R.id.lastMagazinesRecyclerView)?.findViewHolderForAdapterPosition(1) != null &&
                v.findViewById<RecyclerView>(R.id.sargentoRecyclerView).adapter?.itemCount == 2 &&
                v.findViewById<TextView>(R.id.principalTitleTextView).text.toString() == "Revista Abril 2020"
        }
        return main
    }

    /**
     * The !! throws if the holder at that position is not laid out yet.
     */
    private fun tapLatest(main: MainListMagazineActivity, position: Int) =
        main.findViewById<RecyclerView>(R.id.lastMagazinesRecyclerView)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Files of a magazine live under the first external files dir at Android/.Refam/Revista/<id>;
     * id 109 gives .../Android/.Refam/Revista/109.
     */
    private fun magazineDir(id: Int) = File(ContextCompat.getExternalFilesDirs(app, null)[0], "Android/.Refam/Revista/$id")

    private fun readerIntent(main: MainListMagazineActivity) =
        shadowOf(main).let { s -> waitFor("reader") { s.peekNextStartedActivity() != null }; s.nextStartedActivity }

    /**
     * A three-event drag: down at (50, 300), a move halfway, and an up at 300 + dy, 10 ms apart;
     * dy = -200 moves to 200 and lifts at 100. One second of looper time then lets any resulting
     * animation finish.
     */
    private fun swipe(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 300f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50f, 300f + dy / 2, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50f, 300f + dy, 0))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun homeSendsPushTokenShowsListsAndSearchesByYearAndMonth() {
        val main = home(1, "push-j5")
        // The server's state must list user 1 with the token "push-j5".
        assertTrue(StubServer.state().getAsJsonArray("pushTokens")
            .any { it.asJsonObject["id"].asInt == 1 && it.asJsonObject["tokenFirebase"].asString == "push-j5" })
        assertEquals(3, main.findViewById<RecyclerView>(R.id.lastMagazinesRecyclerView).adapter!!.itemCount)

        val year = main.findViewById<EditText>(R.id.yearEditText)
        val month = main.findViewById<EditText>(R.id.monthEditText)
        // 2019/1 matches nothing and gives the no-results toast; 2020/6 opens PdfWebActivity with
        // that issue's pdf address.
        year.setText("2019"); month.setText("1")
        main.findViewById<Button>(R.id.searchMagazineNumberButton).performClick()
        waitFor("no result") { ShadowToast.getTextOfLatestToast() == "Sin Resultados" }

        year.setText("2020"); month.setText("6")
        main.findViewById<Button>(R.id.searchMagazineNumberButton).performClick()
        val pdf = readerIntent(main)
        assertEquals(PdfWebActivity::class.java.name, pdf.component!!.className)
        assertEquals("https://magazine.example/app/files/pdf/revista_111.pdf", pdf.getStringExtra("url"))

        // The same search with an error page on getByDate must end in the connection error toast.
        StubServer.gateway("page", "getByDate")
        main.findViewById<Button>(R.id.searchMagazineNumberButton).performClick()
        waitFor("error page") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
    }

    @Test
    fun serverErrorOnTokenIsShownAndHomeStillLoads() {
        // User id 99 makes the token request fail; the toast is shown, yet home still passes the
        // loaded-lists wait.
        home(99, "push-x")
        assertEquals("Error de Conexión", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapMagazineStoresItOfflineAndReaderShowsArticles() {
        val main = home(1, "push-j6")
        // Position 0 of the latest list is magazine 109.
        tapLatest(main, 0)
        val intent = readerIntent(main)
        assertEquals(WebVisualizerActivity::class.java.name, intent.component!!.className)
        assertEquals(109, intent.getIntExtra("idMagazine", 0))
        val dir = magazineDir(109)
        // Two pages, two covers, the stylesheet, the script and the three media files must all be
        // on disk.
        for (f in listOf("articulo_1.html", "articulo_2.html", "cover_1.png", "cover_2.png", "css/estilos.css",
                "js/funciones.js", "refam/media/a109.png", "refam/media/v109.mp4", "refam/media/b109.png")) {
            assertTrue(f, File(dir, f).isFile)
        }
        // The video is compared byte for byte with the file the server serves.
        assertTrue(File(dir, "refam/media/v109.mp4").readBytes()
            .contentEquals(File("stubs/server/data/files/medias/video/v109.mp4").readBytes()))
        val db = DatabaseHandler(app)
        // All three media rows must be marked with statusdb 1, and the magazine row stored under
        // its name.
        assertEquals(listOf(1, 1, 1), db.getMediaMag(109).map { it.statusdb })
        assertEquals("Revista Abril 2020", db.getMagById(109)!!.name)

        val reader = Robolectric.buildActivity(WebVisualizerActivity::class.java, intent).setup().get()
        val pager = reader.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(2, pager.adapter!!.count)
        // Reads the last URL loaded by each WebView the pager has created; the first page must
        // come from its local file path.
        val urls = (0 until pager.childCount).map { shadowOf(pager.getChildAt(it) as WebView).lastLoadedUrl }
        assertTrue(urls.toString(), urls.contains("file://" + File(dir, "articulo_1.html").path))

        // Tapping the second page's thumbnail moves the pager to page 1, where the right arrow
        // hides; the left arrow goes back to page 0 and then hides itself.
        reader.findViewById<RecyclerView>(R.id.articlePageRecyclerView).findViewHolderForAdapterPosition(1)!!
            .itemView.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.right_nav).visibility)
        reader.findViewById<View>(R.id.left_nav).performClick()
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.left_nav).visibility)

        val strip = reader.findViewById<View>(R.id.imagesMenuLinearLayout)
        // An upward drag of 200 leaves the strip at translationY -600, and the downward drag
        // leaves it at 600 rather than back at 0.
        swipe(reader.findViewById(R.id.visualizerWebViewLinearLayout), -200f)
        assertEquals(-600f, strip.translationY)
        swipe(reader.findViewById(R.id.visualizerWebViewLinearLayout), 200f)
        assertEquals(600f, strip.translationY)
    }

    @Test
    fun storedMagazineOpensFromDiskAndOlderOneIsUpdated() {
        val main = home(1, "push-j6")
        tapLatest(main, 0)
        readerIntent(main)
        val html = File(magazineDir(109), "articulo_1.html")
        val css = File(magazineDir(109), "css/estilos.css")
        // The stored page is overwritten locally so a later refetch would show up as lost text.
        html.writeText("local")

        // Opening the same magazine from the main image must use the stored copy and keep the
        // local text.
        main.findViewById<View>(R.id.principalImageView).performClick()
        readerIntent(main)
        assertEquals("local", html.readText())

        val db = DatabaseHandler(app)
        // Setting the stored date to 2020-01-01 makes the next open update the copy: the page is
        // refetched, the deleted stylesheet comes back, the date returns to 2020-04-01 10:00:00
        // and every media row is 1 again.
        db.updateMagazine(MagModelClass(109, "Revista Abril 2020", 1, "2020-01-01 00:00:00"))
        css.delete()
        tapLatest(main, 0)
        readerIntent(main)
        assertEquals(File("stubs/server/data/files/app/files/revista/109/articulo_1.html").readText(), html.readText())
        assertTrue(css.isFile)
        assertEquals("2020-04-01 10:00:00", db.getMagById(109)!!.dateF)
        assertEquals(listOf(1, 1, 1), db.getMediaMag(109).map { it.statusdb })
    }

    @Test
    fun filesThatFailAfterLeavingTheScreenAreDropped() {
        val main = home(1, "push-j6")
        tapLatest(main, 0)
        readerIntent(main)
        val db = DatabaseHandler(app)
        // The same older date forces a refetch of pages, covers and styles on the next tap.
        db.updateMagazine(MagModelClass(109, "Revista Abril 2020", 1, "2020-01-01 00:00:00"))

        // The update fetches pages, covers and styles again; each fails once the screen is gone.
        StubServer.gateway("drop", "/app/files/revista/")
        tapLatest(main, 0)
        // The activity is destroyed right after the tap; once the failing requests drain, the
        // stored date must still be the old one, so no update was recorded.
        controller.pause().stop().destroy()
        waitForAnswers()
        assertEquals("2020-01-01 00:00:00", db.getMagById(109)!!.dateF)
    }

    @Test
    fun mediaTheServerRefusesLeavesMagazineIncomplete() {
        val main = home(1, "push-j6")
        // Position 1 is magazine 110, whose third media the server refuses: no reader starts,
        // media 4 and 5 end at 1, media 6 at 0, and the magazine's status stays 0.
        tapLatest(main, 1)
        waitFor("incomplete alert") {
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).title == "Revista incompleta" } == true
        }
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(mapOf(4 to 1, 5 to 1, 6 to 0),
            DatabaseHandler(app).getMediaMag(110).associate { it.id to it.statusdb })
        assertEquals(0, DatabaseHandler(app).getMagById(110)!!.status)
    }
}
