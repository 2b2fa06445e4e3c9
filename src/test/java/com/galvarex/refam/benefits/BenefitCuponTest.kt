/*
 * Tests the coupon list reached from the drawer of MainListMagazineActivity. Before each test the
 * MediaStore provider is installed and a session with user id 1 and token tok is stored directly,
 * with no sign-in request. The setup then waits until the third row is bound. Tapping a row or
 * calling selectCupon downloads the coupon image from StubServer and saves it into pictures.
 * Gateway modes cover error pages, dropped connections and a save that fails after the activity is
 * gone.
 */
package com.galvarex.refam.benefits

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.MediaStoreProvider
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.waitFor
import com.galvarex.refam.waitForAnswers
import com.galvarex.refam.model.BenefitCupon
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class BenefitCuponTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private lateinit var pictures: File
    private lateinit var fragment: BenefitCuponFragment
    private lateinit var list: RecyclerView
    /**
     * Kept so a test can recreate or destroy the activity that holds the list.
     */
    private lateinit var home: ActivityController<MainListMagazineActivity>

    @Before
    fun openBenefits() {
        pictures = MediaStoreProvider.install()
        UserSession.getInstance(ApplicationProvider.getApplicationContext()).saveSession(
            Gson().fromJson("""{"id":1,"enrollment":"12345"}""", UserResponse::class.java), "tok", 1)
        home = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup()
        val main = home.get()
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(R.id.nav_benefits, 0)
        // Both the fragment and its list are captured inside the condition. It holds only when
        // position 2 has a view holder, which means at least three rows are laid out.
        waitFor("coupon list") {
            (main.supportFragmentManager.findFragmentByTag(BenefitCuponFragment::class.java.name) as BenefitCuponFragment?)
                ?.also { fragment = it }?.view?.findViewById<RecyclerView>(R.id.benefitsCuponsRecyclerView)
                ?.also { list = it }?.findViewHolderForAdapterPosition(2) != null
        }
    }

    @Test
    fun drawerBenefitsListsCouponsAndTapSavesTheCouponImage() {
        assertEquals(3, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2x1 en cines", second.findViewById<TextView>(R.id.descriptionCuponTextView).text.toString())
        second.performClick()

        // startsWith is used because the success toast carries more text after this prefix.
        waitFor("saved coupon") { ShadowToast.getTextOfLatestToast()?.startsWith("Descarga Exitosa") == true }
        // single fails if the save wrote no file or more than one.
        val saved = pictures.listFiles()!!.single()
        assertTrue(saved.name, saved.name.startsWith("Cupon_"))
        assertArrayEquals(File("stubs/server/data/files/cupons/cupon_2.png").readBytes(), saved.readBytes())
    }

    @Test
    fun couponImageTheServerLacksSaysErrorAlDescargar() {
        // Calls the fragment directly with a coupon whose image the server does not have.
        fragment.selectCupon(BenefitCupon(id = "9", cuponImage = "no_existe.png"), 0)

        waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "Error al descargar" }
        // listFiles gives null when the folder was never made, so both null and empty pass.
        assertTrue(pictures.listFiles().isNullOrEmpty())
    }

    @Test
    fun anErrorPageAfterRecreationLeavesTheListEmpty() {
        StubServer.gateway("page", "/app/api/cupons")
        // The restored fragment requests the list again and gets the error page. No adapter is
        // ever set, and the latest dialog, which must exist, is no longer showing.
        home.recreate()
        waitForAnswers()
        val restored = home.get().supportFragmentManager.findFragmentByTag(BenefitCuponFragment::class.java.name)!!
        assertNull(restored.view?.findViewById<RecyclerView>(R.id.benefitsCuponsRecyclerView)?.adapter)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSaveThatFailsAfterLeavingIsDropped() {
        // Drops the connection of the request matching cuponName, then destroys the activity
        // before that failure arrives; no file may be left afterwards.
        StubServer.gateway("drop", "cuponName")
        fragment.selectCupon(BenefitCupon(id = "1", cuponImage = "cupon_1.png"), 0)
        home.pause().stop().destroy()
        waitForAnswers()
        assertTrue(pictures.listFiles().isNullOrEmpty())
    }
}
