/*
 * Runs the sign-in screen. It creates the login presenter over shared preferences, hides the app
 * bar, fills an auto-cycling image slider, and sends the sign-in, forgotten-password and
 * new-account taps to one click handler. On sign-in, validaLogin checks that the enrollment and
 * password are not empty and leaves its message in errorMensaje for doLogin to show; only input
 * that passes goes to the presenter, together with the stored token. The presenter answers through
 * the LoginContract.View callbacks, which either open the magazine list and finish this activity
 * or show an error dialog or toast.
 */
package com.galvarex.refam

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galvarex.refam.login.LoginContract
import com.galvarex.refam.login.LoginPresenter
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.model.SliderItem
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.registration.ChangePwdRequestActivity
import com.galvarex.refam.registration.SignUpActivity
import com.galvarex.refam.shared.UserSession
import com.scottyab.rootbeer.RootBeer
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import es.dmoral.toasty.Toasty

import timber.log.Timber

class MainActivity : AppCompatActivity() , View.OnClickListener, LoginContract.View {

    private var navView: NavigationView? = null
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var sharePreference: SharePreference
    /**
     * Built when the activity is constructed, with the activity as its context; initChecks queries
     * it once per onCreate.
     */
    val rootBeer = RootBeer(this)

    /**
     * Assigned in setupSlider; renewItems, removeLastItem and addNewItem all read it, so none of
     * them may run before setupSlider.
     */
    private lateinit var adapter: SliderAdapterExample
    /**
     * Holds the fragment most recently added or replaced by addNextFragment or replaceFragment; it
     * starts as an empty Fragment, so it is never null.
     */
    private var currentFragment: Fragment = Fragment()
    /**
     * Written by validaLogin at the first failing check and read by doLogin right after; doLogin
     * resets it to empty before each validation.
     */
    private var errorMensaje: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences object is created before the presenter because the presenter takes it as
        // a constructor argument.
        sharePreference = SharePreference(this)
        loginPresenter = LoginPresenter(this, this, sharePreference)
        setContentView(R.layout.activity_main)
        findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.GONE
        // Only warns with a toast; onCreate carries on whether or not the device is rooted.
        initChecks()

         // Adds a fixed breadcrumb string to the Crashlytics log, which is attached to later crash
         // reports.
         val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("Jordan");

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_home,
                R.id.nav_gallery,
                R.id.nav_my_account
            )
        )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener {
                // Returning false reports that up was not handled when no destination sits above
                // the current one.
                false
            }.build()
        // Runs last, after the layout is set, so every findViewById inside it finds its view.
        setupView()
    }

    private fun initChecks() {
        if (rootBeer.isRooted) {
            Toasty.error(this, "Device rooted").show();
        }
    }

    private fun setupView() {
        // The resource string holds HTML, so it is parsed into styled text before it is set on the
        // view.
        findViewById<TextView>(R.id.requestNewAccountTextView).text =
            HtmlCompat.fromHtml(
                getString(R.string.new_account_request),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        // All three views share this activity as their listener; onClick tells them apart by id.
        findViewById<Button>(R.id.signinButton).setOnClickListener(this)
        findViewById<TextView>(R.id.forgotttenPasswdTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.requestNewAccountTextView).setOnClickListener(this)

        // Clearing translucent status and letting the window draw system bar backgrounds is what
        // makes the statusBarColor assignment take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        setupSlider()

        val dialog = Dialog(this)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setTitle("Title ")

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Androidly Alert")
        builder.setMessage("We have a message")
        builder.setPositiveButton(android.R.string.yes) { dialog, whichButton ->
            Toast.makeText(applicationContext,
                android.R.string.yes, Toast.LENGTH_SHORT).show()
        }
        builder.setNegativeButton(android.R.string.no) { dialog, whichButton ->
            Toast.makeText(applicationContext,
                android.R.string.no, Toast.LENGTH_SHORT).show()
        }
        builder.setNeutralButton("Maybe") { dialog, whichButton ->
            Toast.makeText(applicationContext,
                "Maybe", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupSlider() {
        val sliderView: SliderView = findViewById(R.id.sliderLogoImageView)
        val refamSliderImageView:ImageView = findViewById(R.id.refamLogoSliderImageView)
        // Raises the logo above its siblings, so the cycling slides pass beneath it.
        refamSliderImageView.bringToFront()
        adapter = SliderAdapterExample(this)

        sliderView.setSliderAdapter(adapter)

        // Called only after the adapter is assigned and attached, because renewItems hands its
        // list to that adapter.
        renewItems()

        sliderView.setIndicatorEnabled(false)
        // Wraps from the last slide back to the first instead of stopping at the end.
        sliderView.setInfiniteAdapterEnabled(true)
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        sliderView.setAutoCycleDirection(2)
        sliderView.setScrollTimeInSec(3) //set scroll delay in seconds :
        sliderView.startAutoCycle()

    }

    /**
     * Builds a fresh list of six items, one per drawable in order, each labelled with its index
     * (count 0 gives slide1 and "Slider Item 0"), and passes the whole list to the adapter at
     * once.
     */
    private fun renewItems() {
        val sliderItemList: MutableList<SliderItem> = ArrayList()
        val imagesDrawableArray = arrayOf(
            R.drawable.slide1,
            R.drawable.slide2,
            R.drawable.slide3,
            R.drawable.slide4,
            R.drawable.slide5,
            R.drawable.slide6
        )
        // The range 0..5 is inclusive and matches the six array entries; a seventh drawable would
        // be left out unless the range is widened too.
        for (count in 0..5) {
            val sliderImages = imagesDrawableArray[count]
            val sliderItem = SliderItem()
            sliderItem.description = "Slider Item $count"
            sliderItem.imageDrawable = getDrawable(sliderImages)
            sliderItemList.add(sliderItem)
        }
        adapter.renewItems(sliderItemList)
    }

    fun removeLastItem(view: View?) {
        // The guard keeps an empty adapter from being asked to delete index -1; with three items
        // it deletes index 2.
        if (adapter.count - 1 >= 0) adapter.deleteItem(adapter.count - 1)
    }

    fun addNewItem(view: View?) {
        // The item carries an image URL instead of a drawable, unlike the items built by
        // renewItems.
        val sliderItem = SliderItem()
        sliderItem.description = "Slider Item Added Manually"
        sliderItem.imageUrl = "https://images.pexels.com/photos/929778/pexels-photo-929778.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=750&w=1260"
        adapter.addItem(sliderItem)
    }

    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return super.onCreateView(parent, name, context, attrs)
    }

    /**
     * Adds the fragment on top of whatever is in nav_host_fragment rather than replacing it, and
     * records the transaction on the back stack under the tag, so Back removes it again.
     */
    override fun addNextFragment(fragment: Fragment, tag: String) {
        val fm = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(R.id.nav_host_fragment, fragment, tag)

        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    /**
     * Unlike addNextFragment, this removes the fragments already in the given container first; the
     * back stack entry lets Back bring them back.
     */
    override fun replaceFragment(containerViewId: Int, fragment: Fragment, tag: String) {
        val fm = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(containerViewId, fragment, tag)
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the options menu be shown, though nothing is inflated into it.
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Lets the navigation controller handle up with the drawer-aware configuration; the
        // default activity behavior runs only if it declines.
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onClick(v: View?) {
        // Each branch looks up its view again just to read its id, which matches comparing against
        // the R.id constant; a null view matches no branch.
        when (v?.id) {
            findViewById<Button>(R.id.signinButton).id -> {
                doLogin()
            }
            findViewById<TextView>(R.id.forgotttenPasswdTextView).id -> {
                goToForgottenPassword()
            }
            findViewById<TextView>(R.id.requestNewAccountTextView).id -> {
                goToRequestNewAccount()
            }
        }
    }



    private fun goToRequestNewAccount() {
        startActivity(Intent(this, SignUpActivity::class.java))
    }

    private fun goToForgottenPassword() {
        startActivity(Intent(this, ChangePwdRequestActivity::class.java))
    }

    private fun doLogin() {
        // Reads both fields and the token stored under TOKEN_FIR (with an empty default), clears
        // errorMensaje, then either calls the presenter or shows the message validaLogin left.
        val enrollment: String = findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).text.toString()
        val password = findViewById<EditText>(R.id.passwordEditText).text.toString()
        val fcmToken:String = sharePreference.readValue("TOKEN_FIR","")
        Timber.d("USER_TOK= ${fcmToken}")

        Log.e("PASS", "USER_TOK= ${enrollment}")

        errorMensaje =""
        if (validaLogin()) {
            loginPresenter.doLogin(enrollment,password,fcmToken)
        } else {
            Toasty.error(this, errorMensaje).show()
        }
    }

        override fun showProgress() {
            TODO("Not yet implemented")
        }

        override fun hideProgress() {
            TODO("Not yet implemented")
        }

        override fun closeSession() {
            // Clears the stored user session, then closes this screen.
            UserSession.getInstance(this).clearSession()
            finish()
        }

        override fun onResponseFailure(throwable: Throwable) {
            TODO("Not yet implemented")
        }

        override fun seccesfullLogin(userResponse: UserResponse) {
            // After the success toast, the magazine list opens and this activity finishes, so Back
            // does not return to the login screen.
            val toast = Toasty.success(this, "Inicio de sesión exitoso")
            toast.duration = Toast.LENGTH_SHORT
            toast.show()
            gotoMainListMagazine()
        }

        override fun handleGenericErrorDialog(errorMsj: String, errorCode: Int) {
            // Code 777 shows the given message in a generic error dialog; every other code shows
            // the fixed dialog for an account not yet activated by the administrator.
            if (errorCode == 777)
                showDialogErrorC(errorMsj)
            else
                showdialogNoActivedUser()
        }

        private fun showdialogNoActivedUser() {
            // The dialog is not cancelable, so only the Aceptar button closes it.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Cuenta no activada")
                .setMessage("La cuenta debe ser activada por el administrador para poder iniciar sesión.")
                .setCancelable(false)
                .setPositiveButton("Aceptar") { dialog, _ ->
                    // Dismiss the dialog
                    dialog.dismiss()
                }
           builder.show()
        }

        private fun showDialogErrorC(errorMsj: String) {
            // Not cancelable either; the text comes from errorMsj unchanged.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Error")
                .setMessage(errorMsj)
                .setCancelable(false)
                .setPositiveButton("Aceptar") { dialog, _ ->
                    // Dismiss the dialog
                    dialog.dismiss()
                }
            builder.show()
        }

    private fun gotoMainListMagazine() {
        startActivity(Intent(this, MainListMagazineActivity::class.java))
        // Finishing takes the login screen off the back stack after the magazine list is started.
        finish()
    }

    override fun handleGenericErrorTimber(res: String) {
        // Shows the given text as an error toast.
        Toasty.error(this, res).show()
    }

    companion object {
        const val USER_ACTIVATED_STATUS: Int = 1
    }


    /**
     * Checks enrollment before password and stops at the first empty field, so with both empty
     * only the enrollment message is set. Text is compared exactly with the empty string, so input
     * made only of whitespace passes.
     */
    fun validaLogin():Boolean
    {
        if(findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).text.toString().value().equals(""))
        {
            errorMensaje ="Ingrese matricula"
            return false
        }
        if(findViewById<EditText>(R.id.passwordEditText).text.toString().value().equals(""))
        {
            errorMensaje ="Ingrese contraseña"
            return false
        }

        return true
    }
}
