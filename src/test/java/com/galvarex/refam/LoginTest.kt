/*
 * Drives the login screen end to end against StubServer. Each test starts with no UserSession
 * singleton and a new MainActivity, and types into the form through signIn. It then waits on the
 * main looper for the network answer before checking toasts, dialogs, the started activity and the
 * stored session. The first test also watches the logo slider before signing in. The second walks
 * the empty-field checks, two server refusals and the code-0 path of LoginPresenter.
 */
package com.galvarex.refam

import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.login.LoginPresenter
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class LoginTest {
    companion object {
        /**
         * Starts the server once for the whole class, before any activity is built.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    private lateinit var main: MainActivity

    @Before
    fun openLogin() {
        // Clears the singleton first, so a session stored by an earlier test cannot carry into
        // this one.
        TestSession.fresh()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun signIn(enrollment: String, password: String) {
        main.findViewById<EditText>(R.id.enrollmentTextInputEditText).setText(enrollment)
        main.findViewById<EditText>(R.id.passwordEditText).setText(password)
        main.findViewById<Button>(R.id.signinButton).performClick()
    }

    private fun session() = UserSession.getInstance(ApplicationProvider.getApplicationContext())

    /**
     * Null when no alert dialog has shown yet; otherwise it is "title: message" from the latest
     * one, the form that the refusal checks compare with.
     */
    private fun dialogText(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.toString() + ": " + shadowOf(it).message }

    @Test
    fun signInCyclesTheLogoSlidesStoresTheSessionAndOpensTheMagazines() {
        assertNull("no dialog covers the form", ShadowDialog.getLatestDialog())
        val slide = main.findViewById<TextView>(R.id.tv_auto_image_slider)
        val seen = mutableListOf(slide.text.toString())
        // Sixteen one-second steps of the looper. Text is recorded only when it changes, so the
        // list holds each slide once, in order, and must end up as Slider Item 0 through 5.
        repeat(16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (slide.text.toString() != seen.last()) seen += slide.text.toString()
        }
        assertEquals((0..5).map { "Slider Item $it" }, seen)

        signIn("12345", "secreto")
        // The answer comes on OkHttp's threads, so this waits until the login activity finishes
        // after starting the magazine list.
        waitFor("home") { main.isFinishing }
        assertEquals(MainListMagazineActivity::class.java.name, nextStarted(main).component!!.className)
        assertEquals("Inicio de sesión exitoso", ShadowToast.getTextOfLatestToast())
        val session = session()
        assertTrue(session.isLogged())
        assertEquals("12345", session.getUserData()!!.enrollment)
        // The test account's id is also written to preferences under USER_ID; 0 is only the
        // default read when the key is absent.
        assertEquals(1, SharePreference(main).readValue<Int>("USER_ID", 0))
    }

    @Test
    fun missingFieldsAndServerRefusalsAreReported() {
        // Empty fields are caught before any request, so the toast is there at once without
        // waiting.
        signIn("", "secreto")
        assertEquals("Ingrese matricula", ShadowToast.getTextOfLatestToast())
        signIn("12345", "")
        assertEquals("Ingrese contraseña", ShadowToast.getTextOfLatestToast())

        signIn("12345", "otra")
        waitFor("code 777 dialog") { dialogText() == "Error: Matrícula o contraseña incorrecta" }
        // Dismisses the refusal before the next attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        signIn("67890", "secreto")
        waitFor("not activated dialog") { dialogText()?.startsWith("Cuenta no activada: ") == true }
        // A refused account leaves no session and keeps the login screen open.
        assertTrue(!session().isLogged() && !main.isFinishing)

        // An error body without errorCode (code 0) only toasts.
        LoginPresenter(main, main, SharePreference(main)).handleGenericError("Error de servidor", 0)
        assertEquals("Error de servidor", ShadowToast.getTextOfLatestToast())
    }
}
