/*
 * Robolectric tests for the gallery flow: the album grid opened from the drawer, an album's photo
 * grid, a single photo and its download into the pictures folder, plus how the album screen reacts
 * to a missing album, an error page, and the home activity being recreated before an answer. Data
 * moves from StubServer into MagazineGalleryFragment inside MainListMagazineActivity, then into
 * DetalleGalleryActivity and ItemGalleryActivity, each built by hand from the intent the previous
 * screen started. Answers arrive asynchronously, so the tests wait on named conditions with
 * waitFor or drain pending requests with waitForAnswers. After each test the gateway rule is
 * cleared and every Timber tree is removed, so an injected failure or a capture tree cannot leak
 * into the next test.
 */
package com.galvarex.refam.magazine.gallery

import com.galvarex.refam.nextStarted
import com.galvarex.refam.waitFor
import com.galvarex.refam.waitForAnswers
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.MediaStoreProvider
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import java.io.File

@RunWith(AndroidJUnit4::class)
class GalleryTest {
    companion object {
        /**
         * Starts the stub server once, before any test in the class.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    /**
     * Clears any gateway rule a test set, such as an error page for one path, so later tests get
     * the normal answers.
     */
    @After
    fun network() = StubServer.gateway(null, null)

    /**
     * Removes the capture tree planted in albumTheServerLacksLogsItsMessageAndShowsNoGrid; without
     * this it would keep collecting messages during later tests.
     */
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun drawerGalleryOpensAlbumThenPhotoAndDownloadSavesIt() {
        // The returned directory is where a downloaded photo lands; the end of the test reads its
        // single file.
        val pictures = MediaStoreProvider.install()
        // A session for user id 1 with token "tok" is saved before home is built.
        UserSession.getInstance(ApplicationProvider.getApplicationContext()).saveSession(
            Gson().fromJson("""{"id":1,"enrollment":"12345"}""", UserResponse::class.java), "tok", 1)
        val main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(R.id.nav_gallery, 0)

        // Assigned inside the wait because the fragment, its view and the grid exist only after
        // the drawer's transaction and the server's answer.
        var albums: RecyclerView? = null
        waitFor("albums grid") {
            albums = main.supportFragmentManager.findFragmentByTag(MagazineGalleryFragment::class.java.name)
                ?.view?.findViewById(R.id.galleryRecyclerView)
            // Waiting for the second holder makes sure both albums are bound, not just the first.
            albums?.findViewHolderForAdapterPosition(1) != null
        }
        assertEquals(2, albums!!.adapter!!.itemCount)
        val album = albums!!.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Desfile", album.findViewById<TextView>(R.id.tvTypeName).text.toString())
        // Tapping an album card must start DetalleGalleryActivity with that album's id as a string
        // extra "id", here "1".
        album.findViewById<android.view.View>(R.id.card_view).performClick()

        val albumIntent = nextStarted(main)
        assertEquals(DetalleGalleryActivity::class.java.name, albumIntent.component!!.className)
        assertEquals("1", albumIntent.getStringExtra("id"))
        // Built from the captured intent so its extras reach the activity as in a real launch.
        val detalle = Robolectric.buildActivity(DetalleGalleryActivity::class.java, albumIntent).setup().get()
        val photos = detalle.findViewById<RecyclerView>(R.id.galleryRecyclerView)
        // Position 2 is the third photo, so all three items the server sends are bound.
        waitFor("photos grid") { photos.findViewHolderForAdapterPosition(2) != null }
        assertEquals(3, photos.adapter!!.itemCount)
        // Tapping the second photo passes its file name "foto_2.png" as the "url" extra.
        photos.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.img_detalle).performClick()

        val photoIntent = nextStarted(detalle)
        assertEquals("foto_2.png", photoIntent.getStringExtra("url"))
        val item = Robolectric.buildActivity(ItemGalleryActivity::class.java, photoIntent).setup().get()
        // The back label of the photo screen carries the album name picked at the start of the
        // flow.
        assertEquals("Regresar a Desfile", item.findViewById<TextView>(R.id.textBtn).text.toString())
        item.findViewById<android.view.View>(R.id.downloadImg).performClick()

        // The download has no other signal here, so the test waits for a toast starting with the
        // success text.
        waitFor("saved photo") { ShadowToast.getTextOfLatestToast()?.startsWith("Descarga Exitosa") == true }
        // single() throws on zero or several files, so exactly one picture must have been saved.
        val saved = pictures.listFiles()!!.single()
        // The saved file takes the Refam_ prefix and a .jpg ending even though the served file is
        // a png; its bytes must still equal the served file's.
        assertTrue(saved.name, saved.name.startsWith("Refam_") && saved.name.endsWith(".jpg"))
        assertArrayEquals(File("stubs/server/data/files/gallery/foto_2.png").readBytes(), saved.readBytes())
    }

    @Test
    fun albumTheServerLacksLogsItsMessageAndShowsNoGrid() {
        // Collects every Timber message so the test can look for the message the server returned.
        val logged = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        })
        // Opens the album screen directly with id "99", an album the server does not have,
        // skipping the drawer and the album grid.
        val intent = Intent(ApplicationProvider.getApplicationContext(), DetalleGalleryActivity::class.java)
            .putExtra("id", "99").putExtra("name", "Viejo")
        val detalle = Robolectric.buildActivity(DetalleGalleryActivity::class.java, intent).setup().get()

        // The server's message must be logged and the grid must stay without an adapter.
        waitFor("logged error") { "Álbum no encontrado" in logged }
        assertNull(detalle.findViewById<RecyclerView>(R.id.galleryRecyclerView).adapter)

        // Now the album path gets an error page instead; there is no visible signal, so
        // waitForAnswers drains the request before the grid is checked.
        StubServer.gateway("page", "/gallery/albums/99")
        val paged = Robolectric.buildActivity(DetalleGalleryActivity::class.java, intent).setup().get()
        waitForAnswers()
        assertNull(paged.findViewById<RecyclerView>(R.id.galleryRecyclerView).adapter)
    }

    @Test
    fun albumsSurviveAnErrorPageRecreationAndLeavingBeforeTheAnswer() {
        UserSession.getInstance(ApplicationProvider.getApplicationContext()).saveSession(
            Gson().fromJson("""{"id":1,"enrollment":"12345"}""", UserResponse::class.java), "tok", 1)
        val home = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup()
        val drawer = home.get().findViewById<NavigationView>(R.id.nav_view_main).menu
        // Only the album list request gets the error page; the gateway is reset after draining so
        // the recreated activity's requests are answered normally.
        StubServer.gateway("page", "/gallery/albums")
        drawer.performIdentifierAction(R.id.nav_gallery, 0)
        waitForAnswers()
        StubServer.gateway(null, null)

        // The recreated activity opens home over the restored albums before their answer comes.
        home.recreate()
        waitForAnswers()
        // A safe call covers both outcomes: the fragment is gone, or it is present but has no
        // view.
        assertNull(home.get().supportFragmentManager.findFragmentByTag(MagazineGalleryFragment::class.java.name)?.view)
    }
}
