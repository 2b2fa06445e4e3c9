/*
 * Robolectric tests for the sign-up form, which is opened from the request-new-account text on
 * MainActivity and sends to StubServer. fillAll fills every field the form checks: the second
 * spinner entry, a date through the date picker, and the second gender button. The tests then read
 * the user StubServer stored, or the alert dialog or toast shown. The validation test walks the
 * fields in the order the form reports them, so each send shows the next missing one.
 */
package com.galvarex.refam.registration

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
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
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SignUpTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    @After
    fun network() = StubServer.gateway(null, null)

    private lateinit var signUp: SignUpActivity

    @Before
    fun openFromLogin() {
        StubServer.reset()
        TestSession.fresh()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.requestNewAccountTextView).performClick()
        signUp = Robolectric.buildActivity(SignUpActivity::class.java, nextStarted(main)).setup().get()
    }

    private fun text(id: Int, value: String) = signUp.findViewById<EditText>(id).setText(value)
    /**
     * setSelection(1) picks the second entry; for rangeSpinner the stored grade is then expected
     * to be Soldado.
     */
    private fun select(id: Int) = signUp.findViewById<Spinner>(id).setSelection(1)
    private fun send() = signUp.findViewById<Button>(R.id.signUpButton).performClick()
    /**
     * Does not wait, so the validation dialog must already be showing when the click returns.
     * Dismissing it before reading the message leaves no dialog open for the next send.
     */
    private fun error(): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Ha ocurrido un error", shadowOf(dialog).title.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        return shadowOf(dialog).message.toString()
    }

    private fun fillAll(enrollment: String) {
        select(R.id.rangeSpinner)
        text(R.id.especialidadInputEditText, "Infantería")
        text(R.id.completeNameTextInputEditText, "Ana Pérez")
        text(R.id.enrollmentTextInputEditText, enrollment)
        text(R.id.emailTextInputEditText, "ana@magazine.example")
        select(R.id.militarRegionSpinner)
        select(R.id.militarZoneSpinner)
        text(R.id.unityTextInputEditText, "Batallón 5")
        signUp.findViewById<TextView>(R.id.birthDateEditText).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 2 is March and the field is expected to read
        // 1990-03-05.
        picker.updateDate(1990, 2, 5)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        (signUp.findViewById<RadioGroup>(R.id.genderRadioGroup).getChildAt(1) as RadioButton).isChecked = true
        text(R.id.passwordEditText, "clave1")
    }

    @Test
    fun filledFormRegistersTheAccountPendingActivation() {
        fillAll("55555")
        assertEquals("1990-03-05", signUp.findViewById<TextView>(R.id.birthDateEditText).text.toString())
        send()
        // Only the start is compared, since StubServer's signup message goes on past Registro
        // exitoso.
        waitFor("success toast") { ShadowToast.getTextOfLatestToast()?.startsWith("user= Registro exitoso") == true }
        val user = StubServer.state().getAsJsonArray("users").map { it.asJsonObject }
            .single { it.get("enrollment").asString == "55555" }
        assertEquals("Femenino", user.get("gender").asString)
        assertEquals("1990-03-05", user.get("birthDate").asString)
        assertEquals("Soldado", user.get("grade").asString)
        // StubServer creates every new user with status 0, and its signin refuses any other status
        // than 1 with 403, so this account cannot sign in until it is activated.
        assertEquals(0, user.get("status").asInt)
    }

    @Test
    fun missingFieldsInvalidEmailAndDuplicateEnrollmentAreReported() {
        // An empty form is expected to stop at the grade; each later send fixes the field just
        // reported and expects the next check's message.
        send()
        assertEquals("Seleccione grado", error())
        select(R.id.rangeSpinner)
        text(R.id.especialidadInputEditText, "Infantería")
        text(R.id.completeNameTextInputEditText, "Ana Pérez")
        send()
        assertEquals("Ingrese Matrícula", error())
        text(R.id.enrollmentTextInputEditText, "12345")
        // ana@ is expected to fail the email check now that the enrollment is filled in.
        text(R.id.emailTextInputEditText, "ana@")
        send()
        assertEquals("Ingrese Email valido", error())
        text(R.id.emailTextInputEditText, "ana@magazine.example")
        send()
        assertEquals("Seleccione región militar", error())
        select(R.id.militarRegionSpinner)
        select(R.id.militarZoneSpinner)
        text(R.id.unityTextInputEditText, "Batallón 5")
        send()
        assertEquals("Seleccione fecha de Nacimiento", error())

        // fillAll sets every field again, changing only the enrollment. StubServer sends this
        // message only when the enrollment matches a stored user, so 12345 must be one.
        fillAll("12345")
        send()
        waitFor("server refusal") { ShadowToast.getTextOfLatestToast() == "La matrícula ya está registrada" }

        // From here signup answers 502 with an HTML page, which the form is expected to report as
        // a toast rather than a dialog.
        StubServer.gateway("page", "/auth/signup")
        send()
        waitFor("error page") { ShadowToast.getTextOfLatestToast() == "Error de Conexión" }
    }
}
