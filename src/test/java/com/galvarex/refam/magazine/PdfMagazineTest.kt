/*
 * Tests the PDF reader path. ShadowPdfProcessor replaces the platform's native PDF engine: it
 * reads the file only to count page objects and reports each page as 200 by 200 without drawing.
 * The first test taps the third latest magazine, follows the started intent into PdfWebActivity,
 * and waits for the download to the cache and for the page list. The second test gives a missing
 * file's URL. The third calls FileDownloader directly on its own OkHttpClient to check the
 * progress values and that connections are released.
 */
package com.galvarex.refam.magazine

import com.galvarex.refam.waitFor
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.R
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.pdfreader.FileDownloader
import com.galvarex.refam.pdfreader.PageAdaptor
import com.github.chrisbanes.photoview.PhotoView
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileInputStream

/** The host's PDF engine (native pdfium, absent on this JVM): counts the pages, renders nothing. */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class ShadowPdfProcessor {
    /**
     * Set by create and read by getNumPages; it stays zero until a file is loaded.
     */
    private var pages = 0

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // ISO 8859-1 maps every byte to one char, so binary streams in the file cannot break the
        // decoding before the regex runs.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // The word boundary skips "/Type /Pages", the page tree. A file with one /Pages node and
        // two /Page objects counts 2, the number the first test expects.
        pages = Regex("/Type /Page\\b").findAll(text).count()
    }

    @Implementation fun getNumPages() = pages
    /**
     * These fixed sizes are why the first page's bitmap is 200 wide.
     */
    @Implementation fun getPageWidth(page: Int) = 200
    @Implementation fun getPageHeight(page: Int) = 200
    @Implementation fun retainPage(page: Int) {}
    @Implementation fun releasePage(page: Int) {}
    /**
     * Leaves the bitmap as allocated; only its size is checked.
     */
    @Implementation
    fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams, form: Boolean) {}
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPdfProcessor::class])
class PdfMagazineTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    @Test
    fun tappingThePdfMagazineDownloadsItAndSetsUpTheReader() {
        UserSession.getInstance(ApplicationProvider.getApplicationContext()).saveSession(
            Gson().fromJson("""{"id":1,"enrollment":"12345"}""", UserResponse::class.java), "tok", 1)
        val main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        var latest: RecyclerView? = null
        // The list is looked up on each pass, since it may not be in the layout when the wait
        // starts.
        waitFor("latest magazines") {
            latest = main.findViewById(R.id.lastMagazinesRecyclerView)
            latest?.findViewHolderForAdapterPosition(2) != null
        }
        latest!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PdfWebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://magazine.example/app/files/pdf/revista_111.pdf", intent.getStringExtra("url"))
        // The reader is built from the exact intent that the magazine list started, so its extras
        // reach it unchanged.
        val pdf = Robolectric.buildActivity(PdfWebActivity::class.java, intent).setup().get()
        assertEquals("Revista Junio 2020", pdf.title.toString())

        val progress = pdf.findViewById<ProgressBar>(R.id.pdfProgressBar)
        // The bar is hidden when the download ends. Its last progress must be 100, and the cached
        // file must match the server's bytes.
        waitFor("download") { progress.visibility == View.GONE }
        assertEquals(100, progress.progress)
        assertArrayEquals(File("stubs/server/data/files/app/files/pdf/revista_111.pdf").readBytes(),
            File(pdf.cacheDir, "revista.pdf").readBytes())
        val pages = pdf.findViewById<RecyclerView>(R.id.pdfPagesRecyclerView)
        // Two pages, as counted by the shadow from the downloaded file.
        assertEquals(2, (pages.adapter as PageAdaptor).itemCount)
        waitFor("first page") { pages.findViewHolderForAdapterPosition(0) != null }
        val page = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<PhotoView>(R.id.pdf_image)
        assertEquals(200, (page.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun aFailedDownloadSaysSo() {
        // mesF is given a value here. The missing file must still end with the error toast, a
        // hidden bar and an empty page adapter.
        val intent = Intent(ApplicationProvider.getApplicationContext(), PdfWebActivity::class.java)
            .putExtra("url", "https://magazine.example/app/files/pdf/no_existe.pdf").putExtra("mesF", "X")
        val pdf = Robolectric.buildActivity(PdfWebActivity::class.java, intent).setup().get()

        waitFor("error") { ShadowToast.getTextOfLatestToast() == "Error al descargar la revista" }
        assertEquals(View.GONE, pdf.findViewById<ProgressBar>(R.id.pdfProgressBar).visibility)
        assertEquals(0, pdf.findViewById<RecyclerView>(R.id.pdfPagesRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aDownloadWithNoLengthGivesNoNegativeProgressAndAMissingFileFreesItsConnection() {
        // The chunked mode sends the body with no content length, so the downloader cannot know
        // the total size. Every emitted progress value must still fall within 0 to 100.
        StubServer.gateway("chunked", "revista_111.pdf")
        val client = OkHttpClient()
        val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "revista.pdf")
        // toList gathers every progress value, and blockingGet waits for the download to complete.
        val progress = FileDownloader(client)
            .download("https://magazine.example/app/files/pdf/revista_111.pdf", file).toList().blockingGet()
        assertTrue(progress.toString(), progress.all { it in 0..100 })
        assertArrayEquals(File("stubs/server/data/files/app/files/pdf/revista_111.pdf").readBytes(), file.readBytes())

        // await waits for the failure without throwing it. Afterwards every pooled connection must
        // be idle, so the failed response did not keep one in use.
        FileDownloader(client).download("https://magazine.example/app/files/pdf/no_existe.pdf", file).test().await()
        assertEquals(client.connectionPool.connectionCount(), client.connectionPool.idleConnectionCount())
    }
}
