/*
 * Screen where a user enters an enrollment value to request a password-change email. onCreate
 * builds the presenter with this activity as its view, then wires the submit button and the close
 * card to onClick. onClick tells them apart by comparing the clicked view with each view it looks
 * up. A non-empty enrollment goes to the presenter inside a fresh UserResponse. The presenter
 * answers through seccesfullLogin or handleGenericError, and both show a non-cancelable dialog.
 */
package com.galvarex.refam.registration

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.R
import com.galvarex.refam.changepwdreq.ChangePwdRequestContract
import com.galvarex.refam.changepwdreq.ChangePwdRequestPresenter
import com.galvarex.refam.model.ChangePwdReqRes
import com.galvarex.refam.model.UserResponse

class ChangePwdRequestActivity: AppCompatActivity(), View.OnClickListener, ChangePwdRequestContract.View {

    companion object{
        private const val CERO = "0"
    }

    private lateinit var  changePwdRequestPresenter: ChangePwdRequestPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd_request)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The presenter must exist before setupView registers the clicks, because the submit click
        // calls into it.
        changePwdRequestPresenter = ChangePwdRequestPresenter(this)
        setupView()
    }

    private fun setupView(){
        hideStatusBar()
        findViewById<Button>(R.id.changePwdReqButton).setOnClickListener(this)
        findViewById<CardView>(R.id.closeBtnCardView).setOnClickListener(this)
    }

    private fun hideStatusBar() {
        try {
            // Hides the toolbar's action bar set just above; a null action bar throws here and is
            // ignored.
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {

        }
    }

    override fun onClick(v: View?) {
        when{
            v == findViewById<CardView>(R.id.closeBtnCardView) -> finishChangePwdRequestActivity()
            v == findViewById<Button>(R.id.changePwdReqButton) -> changePwdRequest()
        }

    }

    private fun finishChangePwdRequestActivity(){
        finish()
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

    override fun seccesfullLogin(response: ChangePwdReqRes) {
        // Clears the field so the sent value is not left on screen behind the dialog.
        findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).setText("")
        showGenericDialog("Se ha enviado correo con las instrucciones para reestablecer su constraseña", false)
    }

    /**
     * hasError picks both the title and the button's effect: true only dismisses the dialog so the
     * user can correct the input, false finishes the activity.
     */
    private fun showGenericDialog(  message: String, hasError: Boolean) {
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
        showGenericDialog(res, true)
    }

    override fun changePwdRequest(){
        val user = UserResponse()
        user.enrollment = findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).text.toString()
        when{
           // An empty enrollment sends nothing and shows no message.
           user.enrollment.isNotEmpty()    ->{
               changePwdRequestPresenter.changePwdRequest(user)
            }
        }
    }
}
