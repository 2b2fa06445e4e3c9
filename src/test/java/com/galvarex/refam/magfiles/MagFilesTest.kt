/*
 * Robolectric tests for the downloaded-files screen opened from the drawer: listing stored
 * magazines, showing each media's status, retrying missing media with download-all, and deleting a
 * magazine's files and rows. stored seeds DatabaseHandler with a magazine and three media rows
 * whose first two are marked done and whose third is not, the state a partial download leaves.
 * files opens the screen and returns its list, and confirm waits for a dialog with a given title
 * and presses its positive button. Each test seeds, opens the screen, acts through a row's
 * buttons, confirms, and then checks the started intent, database rows and files.
 */
package com.galvarex.refam.magfiles

import com.galvarex.refam.nextStarted
import com.galvarex.refam.waitFor
import com.galvarex.refam.waitForAnswers
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.model.ArticleMagazine
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.MedModelClass
import com.galvarex.refam.registration.WebVisualizerActivity
import com.galvarex.refam.stubserver.StubServer
import com.galvarex.refam.utils.DatabaseHandler
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class MagFilesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * One handler used both to seed rows and to check them, on the same application context the
     * activity uses.
     */
    private val db = DatabaseHandler(app)

    /** A magazine stored by an earlier download whose last media failed. */
    private fun stored(id: Int, firstMedia: Int, files: List<String>) {
        // The magazine row gets status 0 and the date 2020-04-01 10:00:00.
        db.addMagazine(MagModelClass(id, "Revista $id", 0, "2020-04-01 10:00:00"))
        // Media ids run from firstMedia in list order, and only the first two are marked 1;
        // firstMedia 4 gives ids 4, 5, 6 with statusdb 1, 1, 0.
        files.forEachIndexed { i, f ->
            db.addMedia(MedModelClass(firstMedia + i, id, 1, f, 3, true, if (i < 2) 1 else 0, ""))
        }
    }

    private fun files(main: MainListMagazineActivity): RecyclerView {
        // Fires the files drawer item and idles so the fragment holding revistasDown is in place
        // before it is looked up.
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(R.id.nav_file, 0)
        shadowOf(getMainLooper()).idle()
        return main.findViewById(R.id.revistasDown)
    }

    private fun confirm(title: String) {
        // Waits because the dialog appears only after asynchronous work; the idle after the click
        // lets the confirmed action start before the caller checks.
        waitFor(title) { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).title == title } == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun downloadAllFetchesMissingMediaThenOpensReader() {
        stored(109, 1, listOf("/medias/image/a109.png", "/medias/video/v109.mp4", "/medias/image/b109.png"))
        val main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        val row = files(main).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Revista 109", row.findViewById<TextView>(R.id.nombrerevistaTx).text.toString())

        // openAll toggles the media panel: the first tap shows abajo and the second hides it.
        row.findViewById<View>(R.id.openAll).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.abajo).visibility)
        shadowOf(getMainLooper()).idle()
        val medias = row.findViewById<RecyclerView>(R.id.mediaMagRv)
        // Status icons are read back through createdFromResId: rows with 1 show the success
        // drawable and the row with 0 shows the warning one.
        val icons = (0..2).map {
            shadowOf(medias.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.statusDetail).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.adt_ic_success, R.drawable.adt_ic_success, R.drawable.adt_ic_warning), icons)
        row.findViewById<View>(R.id.openAll).performClick()
        assertEquals(View.GONE, row.findViewById<View>(R.id.abajo).visibility)

        // After confirming, download-all must fetch the missing media 3, store b109.png, and start
        // the reader with two articles.
        row.findViewById<View>(R.id.downloadAll).performClick()
        confirm("Revisando descarga")
        waitFor("reader") { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebVisualizerActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getParcelableArrayListExtra<ArticleMagazine>("articles")!!.size)
        assertEquals(1, db.getMedia(3)[0].statusdb)
        val dir = File(ContextCompat.getExternalFilesDirs(app, null)[0], "Android/.Refam/Revista/109")
        assertTrue(File(dir, "refam/media/b109.png").isFile)
    }

    @Test
    fun articlesThatComeAfterLeavingOpenNothing() {
        stored(109, 1, listOf("/medias/image/a109.png", "/medias/video/v109.mp4", "/medias/image/b109.png"))
        val home = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup()
        files(home.get()).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.downloadAll).performClick()
        // The gateway is set after the tap but before the confirm, so the articles request made
        // after confirming is slowed; the activity is destroyed first and no reader may start.
        StubServer.gateway("slow", "/articles")
        confirm("Revisando descarga")
        home.pause().stop().destroy()
        waitForAnswers()
        assertNull(shadowOf(home.get()).nextStartedActivity)
    }

    @Test
    fun incompleteAfterDownloadAllShowsAlertAndDeleteRemovesFilesAndRows() {
        stored(110, 4, listOf("/medias/image/a110.png", "/medias/video/v110.mp4", "/medias/image/b110.png"))
        val dir = File(ContextCompat.getExternalFilesDirs(app, null)[0], "Android/.Refam/Revista/110")
        // A page is written ahead so the magazine folder exists and the delete step has files to
        // remove.
        File(dir, "articulo_1.html").apply { parentFile!!.mkdirs(); writeText("x") }
        val main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        val row = files(main).findViewHolderForAdapterPosition(0)!!.itemView

        row.findViewById<View>(R.id.downloadAll).performClick()
        confirm("Revisando descarga")
        waitFor("incomplete alert") {
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).title == "Revista incompleta" } == true
        }
        // The server has no b110.png, so media 6 stays at 0 and the incomplete alert is shown.
        assertEquals(0, db.getMedia(6)[0].statusdb)

        // The server gets the missing file: a retry fetches it and opens the reader.
        val served = kotlin.io.path.createTempDirectory("served").toFile()
        File("stubs/server/data").copyRecursively(File(served, "data"))
        File(served, "data/files/medias/image/a110.png").copyTo(File(served, "data/files/medias/image/b110.png"))
        System.setProperty("stubserver.dir", served.path)
        try {
            row.findViewById<View>(R.id.downloadAll).performClick()
            confirm("Revisando descarga")
            waitFor("reader") { shadowOf(main).peekNextStartedActivity() != null }
        } finally {
            System.clearProperty("stubserver.dir")
            served.deleteRecursively()
        }
        assertEquals(WebVisualizerActivity::class.java.name, nextStarted(main).component!!.className)
        // The retry must mark media 6 as 1, store the file and start the reader.
        assertEquals(1, db.getMedia(6)[0].statusdb)
        assertTrue(File(dir, "refam/media/b110.png").isFile)

        // Confirming the delete must remove the folder, the media rows and the magazine row, show
        // the toast, and empty the list.
        row.findViewById<View>(R.id.deleteAll).performClick()
        confirm("Borrar Archivos")
        assertFalse(dir.exists())
        assertTrue(db.getMediaMag(110).isEmpty())
        assertFalse(db.magazineExist(110))
        assertEquals("Se borraron los archivos", ShadowToast.getTextOfLatestToast())
        assertEquals(0, main.findViewById<RecyclerView>(R.id.revistasDown).adapter!!.itemCount)
    }
}
