/*
 * Opens the screens that MainListMagazineActivity reaches only through replaceFragment and checks
 * what each one shows or does. Every test stores a session for user id 1 directly and builds the
 * activity. show swaps the fragment into the main container and idles the looper so its view
 * exists. Network-backed screens are served by StubServer, whose error-page and dropped-connection
 * modes the After step turns off. Downloads land through MediaStoreProvider in the folder that
 * install returns.
 */
package com.galvarex.refam.magazine

import com.galvarex.refam.waitFor
import com.galvarex.refam.waitForAnswers
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.MediaStoreProvider
import com.galvarex.refam.R
import com.galvarex.refam.account.MyAccountFragment
import com.galvarex.refam.magazine.gallery.DetalleGalleryFragment
import com.galvarex.refam.magazine.magazinelist.MagazineListFragment
import com.galvarex.refam.magazine.magazinelist.MagazinePdfFragment
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.galvarex.refam.ui.gallery.GalleryFragment
import com.galvarex.refam.ui.home.HomeFragment
import com.galvarex.refam.ui.slideshow.SlideshowFragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The screens no menu opens, shown in MainListMagazineActivity through replaceFragment. */
@RunWith(AndroidJUnit4::class)
class HiddenScreensTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    /**
     * Kept alongside main so tests can recreate or destroy the activity; main must be read again
     * after a recreate.
     */
    private lateinit var home: ActivityController<MainListMagazineActivity>
    private lateinit var main: MainListMagazineActivity

    private fun show(fragment: Fragment): Fragment {
        main.replaceFragment(R.id.containerFragmentMainFrameLayout, fragment, fragment.javaClass.name)
        // Without this idle the transaction is still pending and requireView on the result throws.
        shadowOf(getMainLooper()).idle()
        return fragment
    }

    @Before
    fun openMain() {
        UserSession.getInstance(ApplicationProvider.getApplicationContext()).saveSession(
            Gson().fromJson("""{"id":1,"enrollment":"12345"}""", UserResponse::class.java), "tok", 1)
        home = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup()
        main = home.get()
    }

    @Test
    fun myAccountAsksToConfirmThePassword() {
        // The button opens a dialog asking to confirm the password. With the right password the
        // dialog closes, and the success toast is there after one idle of the looper.
        val view = show(MyAccountFragment.newInstance(12, main)).requireView()
        view.findViewById<Button>(R.id.sendProblemToSupportButton).performClick()

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Confirma tu contraseña", shadowOf(dialog).title.toString())
        dialog.findViewById<TextInputEditText>(R.id.confirmPwdMyaccountEditText).setText("secreto")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals("Inicio de sesión exitoso", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun photoSliderDownloadSavesThePhotoShown() {
        // Must be installed before the screen saves, or the insert into MediaStore has no provider
        // to reach.
        val pictures = MediaStoreProvider.install()
        val view = show(DetalleGalleryFragment.newInstance(12, main)).requireView()
        val slider = view.findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
        waitFor("photos") { slider.findViewHolderForAdapterPosition(0) != null }
        assertEquals(5, slider.adapter!!.itemCount)
        // Position 1 holds the second photo, so the download must write foto_2.png with the
        // server's bytes.
        slider.scrollToPosition(1)
        shadowOf(getMainLooper()).idle()

        view.findViewById<Button>(R.id.downloadImageButton).performClick()
        waitFor("saved photo") { ShadowToast.getTextOfLatestToast()?.startsWith("Descarga Exitosa") == true }
        assertArrayEquals(File("stubs/server/data/files/gallery/foto_2.png").readBytes(),
            File(pictures, "foto_2.png").readBytes())

        // Closing the slider brings back MagazineListFragment in the container.
        view.findViewById<CardView>(R.id.closeBtnGalleryCardView).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.containerFragmentMainFrameLayout) is MagazineListFragment)
    }

    @Test
    fun photoSliderSurvivesAnErrorPageRecreationAndAFailedDownloadAfterLeaving() {
        // The first photo request answers with an error page; waitForAnswers lets it finish before
        // the gateway is cleared.
        StubServer.gateway("page", "/gallery/images")
        show(DetalleGalleryFragment.newInstance(12, main))
        waitForAnswers()
        StubServer.gateway(null, null)
        // The recreated activity opens home over the restored slider before its photos come.
        home.recreate()
        waitForAnswers()

        main = home.get()
        val view = show(DetalleGalleryFragment.newInstance(12, main)).requireView()
        val slider = view.findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
        waitFor("photos") { slider.findViewHolderForAdapterPosition(0) != null }
        // The image download's connection is dropped and the activity destroyed before it fails.
        // The test has no assertion and passes as long as nothing throws while the looper runs.
        StubServer.gateway("drop", "imageName")
        view.findViewById<Button>(R.id.downloadImageButton).performClick()
        home.pause().stop().destroy()
        waitForAnswers()
    }

    @Test
    fun pdfFragmentLoadsItsFileInThePdfView() {
        // The view is checked right after the transaction, before the PDF load ends.
        val view = show(MagazinePdfFragment.newInstance(12, main)).requireView()
        assertTrue(view.findViewById<PDFView>(R.id.magazinePDFView).isShown)
        // The load runs to its end; this JVM has no pdfium, so it ends in the viewer's error log.
        waitFor("load finished") { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } }

        // This button only toasts "Search".
        view.findViewById<Button>(R.id.searchMagazineNumberButton).performClick()
        assertEquals("Search", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun viewModelScreensShowTheirText() {
        // Here home is the fragment's view, which hides the controller field of the same name.
        val home = show(HomeFragment()).requireView()
        assertEquals("", home.findViewById<TextView>(R.id.text_home).text.toString())
        val slideshow = show(SlideshowFragment()).requireView()
        assertEquals("This is slideshow Fragment", slideshow.findViewById<TextView>(R.id.text_slideshow).text.toString())

        // The listener is set to the activity before the fragment is shown; the close card then
        // brings back MagazineListFragment.
        val gallery = show(GalleryFragment().apply { magazineActivityListener = main }).requireView()
        assertEquals("This is gallery Fragment", gallery.findViewById<TextView>(R.id.titleSignUpTV).text.toString())
        gallery.findViewById<CardView>(R.id.closeBtnCardView).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.containerFragmentMainFrameLayout) is MagazineListFragment)
    }
}
