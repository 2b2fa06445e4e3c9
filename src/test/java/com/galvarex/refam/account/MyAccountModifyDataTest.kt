/*
 * Checks the account-edit screen of MainListMagazineActivity against StubServer. Each test resets
 * the server's data, signs the test account in, opens the screen from the drawer and keeps its
 * root view in form. fill sets grade, email, region, zone, unit and password, then taps update.
 * Results are read both from the form and from the server's stored user with id 1. The After step
 * turns the gateway off, so a broken-network mode set by one test ends with it.
 */
package com.galvarex.refam.account

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.R
import com.galvarex.refam.TestSession
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.waitFor
import com.galvarex.refam.stubserver.StubServer
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MyAccountModifyDataTest {
    companion object {
        /**
         * One server for the class; its data is reset for each test in openMyAccount.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private lateinit var form: View

    @Before
    fun openMyAccount() {
        // Resets first, so an email changed by an earlier test does not remain on user 1.
        StubServer.reset()
        TestSession.signedIn()
        val main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(R.id.nav_my_account, 0)
        // The fragment is added through the drawer action, so its view may not exist at once. The
        // condition stores that view in form as a side effect once it appears.
        waitFor("my account") {
            main.supportFragmentManager.findFragmentByTag(MyAccountModifyDataFragment::class.java.name)?.view
                ?.also { form = it } != null
        }
    }

    private fun text(id: Int, value: String) = form.findViewById<EditText>(id).setText(value)
    private fun spinner(id: Int) = form.findViewById<Spinner>(id)
    private fun fill(password: String) {
        spinner(R.id.rangeSpinner).setSelection(3)
        text(R.id.emailTextInputEditText, "nuevo@magazine.example")
        spinner(R.id.militarRegionSpinner).setSelection(2)
        spinner(R.id.militarZoneSpinner).setSelection(1)
        text(R.id.unityTextInputEditText, "Batallón 9")
        text(R.id.passwordEditText, password)
        form.findViewById<Button>(R.id.updateDataButton).performClick()
    }

    /**
     * Throws unless exactly one user in the server's state has id 1.
     */
    private fun user() = StubServer.state().getAsJsonArray("users").map { it.asJsonObject }
        .single { it.get("id").asInt == 1 }

    /**
     * Position 3 of the grade spinner and position 2 of the region spinner come back from the
     * server as the strings asserted below. After success the screen resets the grade spinner to 0
     * and empties the email and password fields.
     */
    @Test
    fun updatesTheAccountWithTheStoredSessionAndClearsTheForm() {
        fill("secreto")
        waitFor("done toast") { ShadowToast.getTextOfLatestToast() == "Modificación exitosa" }
        assertEquals("nuevo@magazine.example", user().get("email").asString)
        assertEquals("Sargento", user().get("grade").asString)
        assertEquals("II Región Militar", user().get("militarRegion").asString)
        assertEquals("Batallón 9", user().get("militarUnity").asString)
        assertEquals(0, spinner(R.id.rangeSpinner).selectedItemPosition)
        assertEquals("", form.findViewById<EditText>(R.id.emailTextInputEditText).text.toString())
        assertEquals("", form.findViewById<EditText>(R.id.passwordEditText).text.toString())
    }

    @Test
    fun invalidFormIsExplainedAndAWrongPasswordIsRefused() {
        // The grade is checked before the email: with no grade chosen the dialog asks for one,
        // even though the email is also invalid. Only after grade 1 is picked does the email
        // message show.
        text(R.id.emailTextInputEditText, "nuevo@")
        form.findViewById<Button>(R.id.updateDataButton).performClick()
        assertEquals("Seleccione grado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        spinner(R.id.rangeSpinner).setSelection(1)
        form.findViewById<Button>(R.id.updateDataButton).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Ingrese Email valido", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // A refusal leaves the server's email unchanged and keeps what was typed in the form.
        fill("otra")
        waitFor("server refusal") { ShadowToast.getTextOfLatestToast() == "Contraseña incorrecta" }
        assertEquals("activo@magazine.example", user().get("email").asString)
        assertEquals("nuevo@magazine.example", form.findViewById<EditText>(R.id.emailTextInputEditText).text.toString())
    }

    @Test
    fun anErrorPageOrALostConnectionIsToasted() {
        StubServer.gateway("page", "/user/modify")
        fill("secreto")
        waitFor("error page toast") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
        // Clears the last toast, because the next failure shows the same text and the wait would
        // otherwise pass at once.
        ShadowToast.reset()
        StubServer.gateway("drop", "/user/modify")
        // The form still holds the values from fill, so one tap sends them again.
        form.findViewById<Button>(R.id.updateDataButton).performClick()
        waitFor("lost connection toast") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
        assertEquals("activo@magazine.example", user().get("email").asString)
    }
}
