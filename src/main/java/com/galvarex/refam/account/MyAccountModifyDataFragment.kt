/*
 * Lets the user edit grade, email, military zone, region, unit and password and submit them
 * through MyAccountPresenter. onCreate builds the preference store and presenter, onViewCreated
 * fills three spinners from string arrays and hooks the two clickable views, and the update click
 * runs validaDatos before modifyData reads the stored id and token and calls modificar.
 * validaDatos and modifyData share errorDatos for the message of the first failed check. As the
 * contract's View, the fragment shows a toast on failure, and on success clears the form before
 * its toast.
 */
package com.galvarex.refam.account

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.R
import com.galvarex.refam.value
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.managers.SharePreference
import es.dmoral.toasty.Toasty
import java.util.regex.Pattern
import timber.log.Timber


class MyAccountModifyDataFragment : Fragment(), View.OnClickListener, MyAccountContract.View {
    lateinit var magazineActivityListener: MagazineActivityListener
    private lateinit var myAccountPresenter: MyAccountPresenter
    private lateinit var sharePreference: SharePreference
    private var columnCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an attached context; with none, the !! throws a NullPointerException instead of
        // leaving the field unset.
        sharePreference = context?.let { SharePreference(it) }!!
        // The presenter gets this fragment as its View, so its outcomes come back through
        // seccesMod and onResponseFailure below.
        myAccountPresenter = MyAccountPresenter(this)

        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
        // A fragment the system recreates has no listener from newInstance: its host is the one.
        if (!::magazineActivityListener.isInitialized)
            // The cast throws ClassCastException if the host activity does not implement
            // MagazineActivityListener.
            magazineActivityListener = activity as MagazineActivityListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modify_my_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.updateDataButton).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.closeBtnCardView).setOnClickListener(this)
        val grados = resources.getStringArray(R.array.grade)
        val regDefensas = resources.getStringArray(R.array.militarRegions)
        val zonDefensas = resources.getStringArray(R.array.militarZones)
        // Each adapter is null when there is no context, and assigning null leaves its spinner
        // empty.
        val adapterGrados = context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                grados
            )
        }
        val adapterRegDef = context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                regDefensas
            )
        }
        val adapterZonDef = context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                zonDefensas
            )
        }

        // Spinner index 0 is what seccesMod resets to, and validaDatos rejects the placeholder
        // entries GRADO, REGIÓN MILITAR and ZONA MILITAR.
        requireView().findViewById<Spinner>(R.id.rangeSpinner)?.adapter = adapterGrados
        requireView().findViewById<Spinner>(R.id.militarRegionSpinner)?.adapter = adapterRegDef
        requireView().findViewById<Spinner>(R.id.militarZoneSpinner)?.adapter = adapterZonDef
    }

    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<Button>(R.id.updateDataButton) -> {
                modifyData()
            }
            requireView().findViewById<CardView>(R.id.closeBtnCardView) -> {
                closeFragment()
            }
        }
    }

    /**
     * Holds the message of the first check validaDatos fails; cleared at the start of each
     * modifyData so an old message never shows.
     */
    var errorDatos = ""

    private fun modifyData() {
        errorDatos = ""

        if (validaDatos()) {
            // Token and user id come from SharePreference with defaults when unset; only the
            // token's presence is logged, never its value.
            val token = sharePreference.readValue("USER_SECRET", "")
            Timber.d("USER_TOK present= ${token.isNotEmpty()}")
            val usuarioId = (sharePreference.readValue("USER_ID", 0))
            val spinnerRango = requireView().findViewById<Spinner>(R.id.rangeSpinner)
            val rango = spinnerRango.selectedItem?.toString().value()
            val email = requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).text.toString().value()
            val spinnerZonaMilitar = requireView().findViewById<Spinner>(R.id.militarZoneSpinner)
            val zonaMilitar = spinnerZonaMilitar.selectedItem?.toString().value()
            val spinnerRegionMilitar = requireView().findViewById<Spinner>(R.id.militarRegionSpinner)
            val regionMilitar = spinnerRegionMilitar.selectedItem?.toString().value()
            val unidad = requireView().findViewById<TextInputEditText>(R.id.unityTextInputEditText).text.toString().value()
            // The password is passed as typed, without the value() call used on the other fields.
            val pwd = requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()

            // Argument order follows the contract: id, grade, email, zone, region, unit, password,
            // token.
            myAccountPresenter.modificar(
                usuarioId,
                rango,
                email,
                zonaMilitar,
                regionMilitar,
                unidad,
                pwd,
                token
            )
        } else {
            // Shows the errorDatos text from the failed check; the empty Aceptar handler only lets
            // the dialog close, since setCancelable(false) blocks back-press dismissal.
            val build = AlertDialog.Builder(this@MyAccountModifyDataFragment.activity)
            build.setMessage(errorDatos)
                .setCancelable(false)
                .setPositiveButton(
                    "Aceptar"
                ) { dialog, id -> }
            val alert = build.create()
            alert.setTitle("Ha ocurrido un error")
            alert.show()
        }
    }

    // Checks the form fields in order and stores the first error message in errorDatos
    fun validaDatos(): Boolean {
        // Checks stop at the first failure, so with no grade and no email only Seleccione grado is
        // reported. Order is grade, email present, email format, region, zone, unit, password.
        if (requireView().findViewById<Spinner>(R.id.rangeSpinner).selectedItem?.toString()
                .value() == "" || requireView().findViewById<Spinner>(R.id.rangeSpinner)
                .selectedItem?.toString().value()
            == "GRADO"
        ) {
            errorDatos = "Seleccione grado"
            return false
        } else if (requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).text.toString()
                .value() == ""
        ) {
            errorDatos = "Ingrese Email"
            return false
        } else if (!isEmailValid(requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).text.toString())) {
            errorDatos = "Ingrese Email valido"
            return false
        } else if (requireView().findViewById<Spinner>(R.id.militarRegionSpinner).selectedItem?.toString()
                .value() == "REGIÓN MILITAR"
        ) {
            errorDatos = "Seleccione región militar"
            return false
        } else if (requireView().findViewById<Spinner>(R.id.militarZoneSpinner).selectedItem?.toString()
                .value() == "ZONA MILITAR"
        ) {
            errorDatos = "Seleccione zona militar"
            return false
        } else if (requireView().findViewById<TextInputEditText>(R.id.unityTextInputEditText).text.toString()
                .value() == ""
        ) {
            errorDatos = "Seleccione unidad"
            return false
        } else if (requireView().findViewById<EditText>(R.id.passwordEditText).text.toString() == "") {
            errorDatos = "Ingrese Password"
            return false
        } else {
            return true
        }
    }

    fun isEmailValid(email: String): Boolean {
        val expression =
            "[a-z0-9!#\$%&'*+/=?^_`{|}~\\-]+(?:\\.[a-z0-9!#\$%&'*+/=?^_`{|}~\\-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    private fun closeFragment() {
        // Hands navigation to the host listener, either the one from newInstance or the activity
        // taken in onCreate.
        magazineActivityListener.gotoHome()
    }

    override fun showProgress() {
        TODO("Not yet implemented")
    }

    override fun hideProgress() {
        TODO("Not yet implemented")
    }

    override fun onResponseFailure(response: String) {
        // Shows the failure text only while a context is attached; the form keeps its values so
        // the user can retry.
        context?.let { Toasty.error(it, response, Toast.LENGTH_SHORT).show() }
    }

    override fun seccesMod(response: String) {
        // Resets each spinner to index 0 and clears the text fields before the success toast;
        // requireView throws if this runs after the view is destroyed.
        requireView().findViewById<Spinner>(R.id.rangeSpinner).setSelection(0)
        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).setText("")
        requireView().findViewById<Spinner>(R.id.militarZoneSpinner).setSelection(0)
        requireView().findViewById<Spinner>(R.id.militarRegionSpinner).setSelection(0)
        requireView().findViewById<TextInputEditText>(R.id.unityTextInputEditText).setText("")
        requireView().findViewById<EditText>(R.id.passwordEditText).setText("")
        context?.let {
            Toasty.success(
                it, response,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(
            columnCount: Int,
            magazineActivityListener: MagazineActivityListener
        ) =
            MyAccountModifyDataFragment().apply {
                // columnCount travels in the arguments Bundle so it survives recreation and is
                // read back in onCreate.
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                // The listener is set here and is not in the arguments; a recreated fragment takes
                // its host activity in onCreate.
                this.magazineActivityListener = magazineActivityListener
            }
    }
}
