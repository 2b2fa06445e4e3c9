/*
 * Robolectric tests for the contact-support form, opened from the navigation drawer of
 * MainListMagazineActivity with a signed-in test session and sending to StubServer. The form view
 * comes from the fragment tagged with ContactSupportFragment's class name, and send types a
 * description and presses the send button. The tests check the toast or dialog shown and the
 * supportRequests list that StubServer keeps. They cover a request with a picked image, an empty
 * text refused locally, a blank one refused by the server, and two network faults.
 */
package com.galvarex.refam.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.R
import com.galvarex.refam.TestSession
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.waitFor
import com.galvarex.refam.stubserver.StubServer
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class ContactSupportTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private lateinit var main: MainListMagazineActivity
    private lateinit var form: View

    @Before
    fun openContactSupport() {
        StubServer.reset()
        TestSession.signedIn()
        main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(R.id.nav_contact_support, 0)
        waitFor("contact support") {
            // The fragment or its view is null until it has been created, so form is set only on a
            // pass where it is found.
            main.supportFragmentManager.findFragmentByTag(ContactSupportFragment::class.java.name)?.view
                ?.also { form = it } != null
        }
    }

    private fun send(description: String) {
        form.findViewById<EditText>(R.id.problemDescriptionEditText).setText(description)
        form.findViewById<Button>(R.id.sendProblemButton).performClick()
    }

    private fun requests() = StubServer.state().getAsJsonArray("supportRequests")

    @Test
    fun problemWithAPickedImageReachesSupport() {
        val image = File(Environment.getExternalStorageDirectory(), "Pictures/captura.png")
        image.parentFile!!.mkdirs()
        // The picked file gets known bytes so the copy StubServer saves can be compared with it
        // below.
        image.writeBytes(byteArrayOf(1, 2, 3, 4))
        form.findViewById<Button>(R.id.attachImageButton).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        // The pick result is handed back as a file URI, and the form is expected to show just its
        // file name.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals("captura.png", form.findViewById<TextView>(R.id.issueImageTextView).text.toString())

        send("No abre la revista")
        waitFor("done toast") { ShadowToast.getTextOfLatestToast() == "Mensaje enviado a soporte" }
        val request = requests().single().asJsonObject
        assertEquals("No abre la revista", request.get("problemDescription").asString)
        assertEquals("12345", request.get("clientUserEnrollment").asString)
        assertEquals("activo@magazine.example", request.get("clientUserMail").asString)
        // storedImage is the path where StubServer wrote the multipart file part, inside its
        // temporary state folder.
        assertArrayEquals(image.readBytes(), File(request.get("storedImage").asString).readBytes())
        // After the done toast, the description field is expected to be cleared.
        assertEquals("", form.findViewById<EditText>(R.id.problemDescriptionEditText).text.toString())
    }

    @Test
    fun emptyDescriptionIsAskedForAndABlankOneIsRefusedByTheServer() {
        send("")
        // Checked at once, with no wait, so the empty text must be refused on the device before
        // any request is sent.
        assertEquals("Ingrese la descripción del problema",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // Three spaces pass the local check, but StubServer trims the description and answers 400,
        // storing nothing.
        send("   ")
        waitFor("server refusal") { ShadowToast.getTextOfLatestToast() == "La descripción del problema es obligatoria" }
        assertEquals(0, requests().size())
    }

    @Test
    fun anErrorPageOrALostConnectionIsShown() {
        StubServer.gateway("page", "/support/request")
        send("No abre la revista")
        waitFor("error page toast") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
        // Clearing the toasts keeps the second wait from matching the first toast, whose text is
        // the same.
        ShadowToast.reset()
        // drop closes the connection without a reply; both faults are expected to give the same
        // toast and store nothing.
        StubServer.gateway("drop", "/support/request")
        send("No abre la revista")
        waitFor("lost connection toast") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
        assertEquals(0, requests().size())
    }
}
