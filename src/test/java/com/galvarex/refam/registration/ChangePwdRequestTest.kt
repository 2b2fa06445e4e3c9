/*
 * Robolectric tests for the password-change request screen, which is opened by clicking the
 * forgotten-password text on MainActivity and sends to StubServer. Each test resets the server
 * state, types an enrollment and presses the request button. It then checks the alert dialog
 * shown, whether the screen finishes, and the pwdRequests list that StubServer records. The server
 * starts once per class and its gateway fault is cleared after each test, so a fault cannot leak
 * into the next test.
 */
package com.galvarex.refam.registration

import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.MainActivity
import com.galvarex.refam.R
import com.galvarex.refam.TestSession
import com.galvarex.refam.nextStarted
import com.galvarex.refam.waitFor
import com.galvarex.refam.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(AndroidJUnit4::class)
class ChangePwdRequestTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private lateinit var screen: ChangePwdRequestActivity

    @Before
    fun openFromLogin() {
        StubServer.reset()
        TestSession.fresh()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.forgotttenPasswdTextView).performClick()
        screen = Robolectric.buildActivity(ChangePwdRequestActivity::class.java, nextStarted(main)).setup().get()
    }

    private fun request(enrollment: String) {
        screen.findViewById<EditText>(R.id.enrollmentTextInputEditText).setText(enrollment)
        screen.findViewById<Button>(R.id.changePwdReqButton).performClick()
    }

    private fun dialog(title: String): AlertDialog {
        // Matches only a showing dialog with the wanted title. In the second test, this keeps the
        // dismissed first error dialog from being taken for the later one with the same title.
        waitFor(title) { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == title } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun knownEnrollmentIsSentAndTheScreenCloses() {
        request("12345")
        val done = dialog("Registro exitoso")
        assertEquals("Se ha enviado correo con las instrucciones para reestablecer su constraseña",
            shadowOf(done).message.toString())
        // StubServer adds to pwdRequests only for a known enrollment, storing that user's
        // enrollment, email and time.
        assertEquals("12345", StubServer.state().getAsJsonArray("pwdRequests")[0].asJsonObject.get("enrollment").asString)
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emptyEnrollmentSendsNothingAndUnknownOneIsAnError() {
        request("")
        // The pause lets any request that was sent come back before the looper runs, so a null
        // dialog is a real absence rather than a reply still on its way.
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        request("99999")
        val error = dialog("Ha ocurrido un error")
        assertEquals("La matrícula no está registrada", shadowOf(error).message.toString())
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        // StubServer answers an unknown enrollment with status 1 and this message and records
        // nothing; the 0 also covers the empty first attempt.
        assertEquals(0, StubServer.state().getAsJsonArray("pwdRequests").size())

        // Every path holding changePwdRequest now gets a 502 HTML page, which the screen is
        // expected to report as a connection error while staying open.
        StubServer.gateway("page", "changePwdRequest")
        request("12345")
        assertEquals("Error de Conexión", shadowOf(dialog("Ha ocurrido un error")).message.toString())
        assertFalse(screen.isFinishing)
    }
}
