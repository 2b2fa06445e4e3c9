/*
 * Entry screen that prepares local database tables, fetches the push token and then routes to
 * either the magazine list or the main screen. Storage write permission gates the routing. When it
 * is already granted, startSession runs at once. Otherwise the system prompt is shown, and
 * onRequestPermissionsResult either starts the session or shows an explanation whose button asks
 * again, repeating until the user grants it. startSession waits a fixed delay before opening the
 * next screen and finishing itself.
 */
package com.galvarex.refam.splash

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.galvarex.refam.MainActivity
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.utils.DatabaseHandler
import timber.log.Timber

class SplashActivity:AppCompatActivity(){

    lateinit var databaseHandler: DatabaseHandler
    private lateinit var sharePreference: SharePreference
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is read here but only acted on at the end of onCreate, after the layout is
        // set.
        val permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        databaseHandler = DatabaseHandler(this)
        databaseHandler.upTableMedia()
        databaseHandler.upTableMagazine()
        databaseHandler.upTableMagazineDateF()

        sharePreference = SharePreference(this)
        // requestFeature has to be called before setContentView, which is why the window is
        // configured ahead of the layout.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideStatusBar()
        setContentView(R.layout.activity_splash)
        // Nothing here waits for the token, so routing does not depend on it arriving.
        getToken()
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                Log.e("Application.APPTAG", "Extras received at onCreate:  Key: $key Value: " + bundle.get(key))
            }
            bundle.getString("title")
            val body = bundle.getString("body")
            // Only a non-empty body extra is removed from the launching intent; the title extra
            // stays.
            if (!body.isNullOrEmpty()) {
                getIntent().removeExtra("body")
            }
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.i("SplashActivity", "Permission to record denied")
            makeRequest()
        }else{
            startSession()
        }
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            STORAGE_REQUEST_CODE -> {

                // An empty grantResults, which happens when the request is interrupted, counts as
                // a denial and leads to the explanation dialog.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("SplashActivity", "Permission has been granted by user")
                    startSession()
                } else{
                    showPermissionExplication()
                    Log.i("SplashActivity", "Permission has been denied by user")
                }
                return
            }
        }
    }

    private fun startSession() {
        Log.e( "Error", "EEEEEE")
        Log.e( "Error", "EEEEEE: " + UserSession.getInstance(this).isLogged());
        // The stored token and user JSON are read here; a logged-in user goes to
        // MainListMagazineActivity and anyone else goes to MainActivity.
        val activityIntent = if (UserSession.getInstance(this).isLogged()) {
            Intent(this, MainListMagazineActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        // After DELAY_FINISH (3000 ms) the chosen screen starts, and finish removes the splash
        // from the back stack so Back does not return here.
        Handler().postDelayed({
            startActivity(activityIntent)
            finish()
        }, DELAY_FINISH)
    }

    private fun showPermissionExplication(){
        val builder = AlertDialog.Builder(this)
        // The dialog is not cancelable, so its button is the only way out, and that button
        // requests the permission again.
        builder.setTitle("Persmiso de Almacenamiento")
                .setMessage("Es necesario que acepte el permiso se Almacenamiento para el correcto funcionamiento")
                .setCancelable(false)
                .setPositiveButton("Aceptar") { dialog, id ->
                    dialog.cancel()
                    dialog.dismiss()
                    makeRequest()
                }
        builder.show()

    }

    private fun hideStatusBar() {
        try {
            // Hides the action bar when the theme provides one; without one, ?. skips the call.
            supportActionBar?.hide()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    fun getToken() {
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.instanceId.addOnSuccessListener { result ->
            val token = result.token
            Log.d("FMS_TOKEN", token)
            // Stores the token under TOKEN_FIR through the shared session; the Timber line reads
            // it back through this activity's own SharePreference.
            UserSession.getInstance(this@SplashActivity).saveToken(token)
            Timber.d("USER_TOK= " + sharePreference.readValue(UserSession.TOKEN_FIR, ""))
        }
    }


    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to makeRequest.
         */
        private const val STORAGE_REQUEST_CODE = 101
        private const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val DELAY_FINISH : Long = 3000
    }

}
