/*
 * Shows an account screen whose one button opens a password-confirmation dialog. onViewCreated
 * wires the button to onClick, which calls modifyData to build and show the dialog, while the host
 * listener handed in by newInstance is kept for going back home.
 */
package com.galvarex.refam.account

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import es.dmoral.toasty.Toasty
import timber.log.Timber


class MyAccountFragment : Fragment(), View.OnClickListener {
    private var columnCount = 1
    /**
     * Set only by newInstance; reading it on an instance built any other way, such as one the
     * system recreates, throws UninitializedPropertyAccessException.
     */
    lateinit var magazineActivityListener: MagazineActivityListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, so a Bundle without it replaces the default
            // of 1 with 0.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_my_account_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
    }

    private fun setListeners() {
        // Runs from onViewCreated because requireView throws before the view exists.
        requireView().findViewById<Button>(R.id.sendProblemToSupportButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is compared with a fresh lookup of the same button, so only that
            // button's clicks reach modifyData.
            requireView().findViewById<Button>(R.id.sendProblemToSupportButton) -> {
                modifyData()
            }

        }
    }


    // Asks the user to confirm the password before changing account data
    private fun modifyData() {
        val builder = AlertDialog.Builder(context)
        // The safe calls leave layout and pwdEdt null when the fragment has no activity; the
        // dialog then has no custom view and the logged length is 0.
        val layout = (activity?.layoutInflater?.inflate(
            R.layout.layout_confirm_pwd_dialog,
            null
        )) as ConstraintLayout?
        val pwdEdt = layout?.findViewById<TextInputEditText>(R.id.confirmPwdMyaccountEditText)
        builder
            .setTitle("Confirma tu contraseña")
            .setMessage("Es necesario que confirmes tu contraseña para cambiar los datos.")
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton(
                "Aceptar"
            ) { dialog, id ->
                Timber.tag("Aceptar").d("pwd length: ${pwdEdt?.text?.length ?: 0}")
                // The positive button logs only the length of the typed text, never the text; the
                // toast is skipped when the fragment has no context.
                context?.let {
                    Toasty.success(
                        it, "Inicio de sesión exitoso",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                dialog.dismiss()
            }
            .setNegativeButton(
                "Cancelar"
            ) { dialog, id ->
                dialog.cancel()
            }
        // Because of setCancelable(false), only the two buttons close the dialog.
        builder.show()
    }

    private fun closeFragment() {
        magazineActivityListener.gotoHome()
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(
            columnCount: Int,
            magazineActivityListener: MagazineActivityListener
        ) =
            MyAccountFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                this.magazineActivityListener = magazineActivityListener
            }
    }
}
