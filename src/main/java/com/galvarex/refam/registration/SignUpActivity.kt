/*
 * Collects a sign-up form, validates it and passes the result to a registration presenter.
 * onCreate builds the presenter and wires the spinners, click targets and gender radio group, and
 * onClick routes each tap to closing, the birth-date picker or doRegistration. doRegistration runs
 * validaRegistro, which stores the first failing field's message in errorRegistro. It then either
 * builds a User from the current widgets for the presenter or shows that message in a dialog. The
 * presenter answers through the RegistrationContract.View callbacks implemented here, such as
 * seccesfullLogin and handleGenericError.
 */
package com.galvarex.refam.registration

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.R
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.register.RegistrationContract
import com.galvarex.refam.register.RegistrationPresenter
import com.galvarex.refam.value
import es.dmoral.toasty.Toasty
import java.util.Calendar
import java.util.regex.Pattern
import timber.log.Timber

class SignUpActivity : AppCompatActivity(), View.OnClickListener, RegistrationContract.View {

    private lateinit var registrationPresenter: RegistrationPresenter
    private val context: SignUpActivity = this
    /**
     * Holds the label of the last checked gender radio button and stays empty until one is
     * checked, which validaRegistro rejects.
     */
    var genderSelected = ""
    /**
     * Message from the first failed check in validaRegistro; doRegistration clears it before each
     * attempt.
     */
    var errorRegistro = ""


    /**
     * Read once when the activity object is created, so the picker opens on that moment rather
     * than on when the dialog is shown; MONTH is zero-based, which is what DatePickerDialog takes.
     */
    val c = Calendar.getInstance()
    val mes = c.get(Calendar.MONTH)
    val dia = c.get(Calendar.DAY_OF_MONTH)
    val anio = c.get(Calendar.YEAR)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Created before setupView wires the sign-up button, so doRegistration never reaches the
        // lateinit field uninitialized.
        registrationPresenter = RegistrationPresenter(this)

        setupView()


    }


    private fun setupView() {

        hideStatusBar()

        val gradeSpinner = resources.getStringArray(R.array.grade)
        val militarRegions = resources.getStringArray(R.array.militarRegions)
        val militarZones = resources.getStringArray(R.array.militarZones)

        val gradeAdaptador = ArrayAdapter(this, android.R.layout.simple_spinner_item, gradeSpinner)
        val militarRegionAdaptador = ArrayAdapter(this, android.R.layout.simple_spinner_item, militarRegions)
        val militarZoneAdaptador = ArrayAdapter(this, android.R.layout.simple_spinner_item, militarZones)

        // The ?. call skips setting the adapter when the id is absent from the layout instead of
        // throwing.
        findViewById<Spinner>(R.id.rangeSpinner)?.adapter = gradeAdaptador
        findViewById<Spinner>(R.id.militarRegionSpinner)?.adapter = militarRegionAdaptador
        findViewById<Spinner>(R.id.militarZoneSpinner)?.adapter = militarZoneAdaptador

        findViewById<ImageView>(R.id.closeBtnSignUpImageView).setOnClickListener(this)
        findViewById<TextView>(R.id.birthDateEditText).setOnClickListener(this)
        findViewById<Button>(R.id.signUpButton).setOnClickListener(this)

        // Each change overwrites genderSelected with the checked button's displayed text, so that
        // label is what the User later carries.
        findViewById<RadioGroup>(R.id.genderRadioGroup)
            .setOnCheckedChangeListener{ group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                genderSelected = radioButton.text.toString()
                Timber.e(radioButton.text.toString())
            }
    }

    private fun hideStatusBar() {
        try {
            // The !! throws when there is no support action bar, and the catch turns that case
            // into a no-op.
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
    }

    override fun onClick(v: View?) {
        // Matches by identity against the three views registered in setupView; taps on any other
        // view do nothing.
        if (v == findViewById<ImageView>(R.id.closeBtnSignUpImageView)) {
            finishSignUpActivity()
        } else if (v == findViewById<TextView>(R.id.birthDateEditText)) {
            showBirthDateCalendarSelector()
        } else if (v == findViewById<Button>(R.id.signUpButton)) {
            doRegistration()
        }
    }

    private fun showBirthDateCalendarSelector() {
        val datePicker = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                // Date is shown as yyyy-MM-dd
                var month = month + 1
                var diaFormateado = if (dayOfMonth < TEN) "$CERO$dayOfMonth" else "$dayOfMonth"
                var mesFormateado =
                    if (month < TEN) "$CERO$month" else "$month"
                val birthDate = findViewById<TextView>(R.id.birthDateEditText)
                // The joined year-month-day text is what validaRegistro checks and what
                // doRegistration copies into user.birthDate.
                birthDate.text = "$year$BARRA$mesFormateado$BARRA$diaFormateado"


            },
            anio,
            mes,
            dia
        )
        datePicker.show()
    }

    private fun finishSignUpActivity() {
        this.finish()
    }

    override fun showProgress() {
        TODO("Not yet implemented")
    }

    override fun hideProgress() {
        TODO("Not yet implemented")
    }

    override fun onResponseFailure(throwable: Throwable) {
        TODO("Not yet implemented")
    }

    override fun seccesfullLogin(response: UserResponse) {
        // apply sets the long duration on the returned Toast before showing it; the text carries
        // the response message.
        Toasty.success(this, "user= ${response.message}").apply {
            duration = Toast.LENGTH_LONG
            show()
        }
    }

    /**
     * setCancelable(false) leaves the button as the only way out: on error it just dismisses, on
     * success it finishes the activity, and the title follows the same flag.
     */
    private fun showGenericDialog(message: String, hasError: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Aceptar") { dialog, id ->
                if(hasError){
                    dialog.dismiss()
                }else{
                    finish()
                }
            }
        val alert = builder.create()
        if(hasError){
            alert.setTitle("Ha ocurrido un error")
        }else{
            alert.setTitle("Registro exitoso")
        }

        alert.show()

    }

    override fun handleGenericError(res: String) {
        Toasty.error(this, res).show()
    }

    override fun doRegistration() {
        // Cleared first so a message from an earlier failed attempt cannot be shown for this one.
        errorRegistro = ""
        if(validaRegistro()){
            // Each field is read again from its widget here; every value goes through value()
            // except the password, which is taken as the raw text.
            val user = User()
            val rangeSpinner = findViewById<Spinner>(R.id.rangeSpinner)
            user.grade = rangeSpinner.selectedItem?.toString().value()
            val especialidadInputEditText = findViewById<TextInputEditText>(R.id.especialidadInputEditText)
            user.speciality = especialidadInputEditText.text.toString().value()
            val completeNameTextInputEditText = findViewById<TextInputEditText>(R.id.completeNameTextInputEditText)
            user.completeName = completeNameTextInputEditText.text.toString().value()
            val militarRegionSpinner = findViewById<Spinner>(R.id.militarRegionSpinner)
            user.militarRegion = militarRegionSpinner.selectedItem?.toString().value()
            val militarZoneSpinner = findViewById<Spinner>(R.id.militarZoneSpinner)
            user.militarZone = militarZoneSpinner.selectedItem?.toString().value()
            val unityTextInputEditText = findViewById<TextInputEditText>(R.id.unityTextInputEditText)
            user.militarUnity = unityTextInputEditText.text.toString().value()
            val birthDateEditText = findViewById<TextView>(R.id.birthDateEditText)
            user.birthDate = birthDateEditText.text.toString().value()
            user.gender = genderSelected.value()
            val passwordEditText = findViewById<EditText>(R.id.passwordEditText)
            user.password = passwordEditText.text.toString()
            val enrollmentTextInputEditText = findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText)
            user.enrollment = enrollmentTextInputEditText.text.toString().value()
            val  emailTextInputEditText = findViewById<TextInputEditText>(R.id.emailTextInputEditText)
            user.email = emailTextInputEditText.text.toString().value()
            // The outcome comes back asynchronously through the View callbacks rather than as a
            // return value.
            registrationPresenter.doRegistration(user)
        }else{
            val builder = AlertDialog.Builder(this)
            builder.setMessage(errorRegistro).setCancelable(false)
                .setPositiveButton("Aceptar") { dialog, id ->

                }
            val alert = builder.create()
            alert.setTitle("Ha ocurrido un error")
            alert.show()
        }

    }
    /**
     * Checks run in a fixed order and return at the first failure, so errorRegistro names one
     * problem only: an empty name together with a bad email reports the name.
     */
    fun validaRegistro(): Boolean{
        if (findViewById<Spinner>(R.id.rangeSpinner).selectedItem?.toString().value() == "") {
            errorRegistro = "Seleccione grado"
            return false
        }
        // The literal GRADO entry counts as no selection; region and zone reject their REGIÓN
        // MILITAR and ZONA MILITAR entries the same way but are not compared with an empty string.
        if (findViewById<Spinner>(R.id.rangeSpinner).selectedItem?.toString().value() == "GRADO")  {
            errorRegistro = "Seleccione grado"
            return false
        }

        if (findViewById<TextInputEditText>(R.id.especialidadInputEditText).text.toString().value() == "") {
            errorRegistro = "Ingrese especialidad"
            return false
        }
        if (findViewById<TextInputEditText>(R.id.completeNameTextInputEditText).text.toString().value() == "") {
            errorRegistro = "Ingrese nombre completo"
            return false
        }
        if (findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).text.toString().value() == "") {
            errorRegistro = "Ingrese Matrícula"
            return false
        }
        if (findViewById<TextInputEditText>(R.id.emailTextInputEditText).text.toString().value() == "") {
            errorRegistro = "Ingrese Email"
            return false
        }
        // Reached only with non-empty text; the pattern is applied to the raw text, not to the
        // value() result.
        if (!isEmailValid(findViewById<TextInputEditText>(R.id.emailTextInputEditText).text.toString())) {
            errorRegistro = "Ingrese Email valido"
            return false
        }
        if (findViewById<Spinner>(R.id.militarRegionSpinner).selectedItem?.toString().value() == "REGIÓN MILITAR") {
            errorRegistro = "Seleccione región militar"
            return false
        }
        if (findViewById<Spinner>(R.id.militarZoneSpinner).selectedItem?.toString().value() == "ZONA MILITAR") {
            errorRegistro = "Seleccione zona militar"
            return false
        }

        if (findViewById<TextInputEditText>(R.id.unityTextInputEditText).text.toString().value() == "") {
            errorRegistro = "Seleccione unidad"
            return false
        }
        if (findViewById<TextView>(R.id.birthDateEditText).text.toString().value() == "") {
            errorRegistro = "Seleccione fecha de Nacimiento"
            return false
        }
        if (genderSelected.value() == "") {
            errorRegistro = "Seleccione genero"
            return false
        }
        if (findViewById<EditText>(R.id.passwordEditText).text.toString() == "") {
            errorRegistro = "Ingrese Password"
            return false
        }
        return true
    }

    fun isEmailValid(email: String): Boolean {
        val EMAIL_STRING = ("[a-z0-9!#$%&'*+/=?^_`{|}~\\-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~\\-]+)*"
                + "@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?")
        return Pattern.compile(EMAIL_STRING, Pattern.CASE_INSENSITIVE).matcher(email).matches()
    }



    companion object {
        /**
         * Separator and padding used by the birth-date formatter; numbers below TEN get a leading
         * CERO.
         */
        private const val BARRA = "-"
        private const val CERO = "0"
        private const val TEN = 10
    }
}
