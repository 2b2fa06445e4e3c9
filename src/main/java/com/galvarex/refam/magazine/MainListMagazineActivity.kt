/*
 * Hosts the magazine section: a toolbar, a side navigation drawer and a fragment container whose
 * content is swapped as drawer items are chosen. onCreate builds the progress dialog, toolbar and
 * drawer, wires the drawer and social-button listeners, then shows the magazine list. Each drawer
 * choice goes through replaceFragment, which swaps the container's fragment, pushes a back-stack
 * entry tagged with the fragment's class name and records it in currentFragment. Back presses that
 * leave entries, and the home item, end in gotoHome, which pops every entry and shows the list
 * again. Closing the session clears UserSession, opens MainActivity and finishes this activity.
 */
package com.galvarex.refam.magazine

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.MotionEventCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.MainActivity
import com.galvarex.refam.R
import com.galvarex.refam.account.MyAccountModifyDataFragment
import com.galvarex.refam.benefits.BenefitCuponFragment
import com.galvarex.refam.magazine.gallery.MagazineGalleryFragment
import com.galvarex.refam.magazine.magazinelist.MagazineListFragment
import com.galvarex.refam.magfiles.MagFilesFragment
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.MagazinesFound
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.support.ContactSupportFragment
import com.galvarex.refam.utils.DatabaseHandler
import es.dmoral.toasty.Toasty
import java.io.File
import kotlin.io.deleteRecursively

/**
 * Fragments created here receive this activity through newInstance as their
 * MagazineActivityListener, so their calls to replaceFragment, goBack, launchUrl or
 * goToPdfVisualizer land in the overrides below.
 */
class MainListMagazineActivity : AppCompatActivity(), View.OnClickListener, MagazineActivityListener, MainListMagazineContract.View,  NavigationView.OnNavigationItemSelectedListener{

    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * One dialog is shared by showProgress, showProgressClosingSession and hideProgress; only its
     * title changes between uses.
     */
    private lateinit var progressDialog: ProgressDialog
    private lateinit var mainListMagazinePresenter : MainListMagazinePresenter
    private lateinit var navView: NavigationView
    private lateinit var menu_op :ImageView
    /**
     * Holds the fragment passed to the latest addNextFragment or replaceFragment; starts as an
     * empty Fragment so it is never null.
     */
    private var currentFragment: Fragment = Fragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Made first: fragments the system restores in super.onCreate may already show it.
        progressDialog =  ProgressDialog(this)
        progressDialog.setCancelable(false)
        super.onCreate(savedInstanceState)
        // The presenter receives this activity as its MainListMagazineContract.View, so its
        // results come back through showProgress, magazinesFound, handleGenericError and the other
        // view overrides.
        mainListMagazinePresenter = MainListMagazinePresenter(this)
        setContentView(R.layout.activity_magazine_main_list)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)

        // Once added as a drawer listener, the toggle follows the drawer's open and close events
        // and updates the toolbar icon with them.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.menu_close_session, R.string.menu_close_session)
        drawerLayout.addDrawerListener(toggle)


        navView = findViewById(R.id.nav_view_main)
        menu_op = findViewById(R.id.menu_op)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow
            ), drawerLayout
        )
        setupActionBarWithNavController(NavController(this), appBarConfiguration)
        navView.setupWithNavController(NavController(this))
        // Set after setupWithNavController so that this activity's listener replaces the one set
        // there, and drawer items are handled by onNavigationItemSelected.
        navView.setNavigationItemSelectedListener(this)
        // The lambda's argument is the clicked menu_op view, which is passed on unchanged.
        menu_op.setOnClickListener { item ->
            Log.e("TAG", "index=");
            openCloseNavigationDrawer(item)
        }

        setupView()
        setListeners()
        // Even this first screen goes through replaceFragment, so it adds a back-stack entry;
        // onBackPressed relies on that count.
        addMagazineFragment()
    }

    private fun setupView(){

    }

    /**
     * All six views share onClick, which tells them apart by comparing the clicked view with each
     * lookup.
     */
    private fun setListeners(){
        findViewById<ImageView>(R.id.closeBtnImageView).setOnClickListener (this)
        findViewById<ImageButton>(R.id.facebook2ImageButton).setOnClickListener (this)
        findViewById<ImageButton>(R.id.facebookImageButton).setOnClickListener (this)
        findViewById<ImageButton>(R.id.instagramImageButton).setOnClickListener (this)
        findViewById<ImageButton>(R.id.twitterImageButton).setOnClickListener (this)
        findViewById<ImageButton>(R.id.youtubeImageButton).setOnClickListener (this)
    }

    /**
     * Tagging with the class name lets goToMagazineVisualizer find this fragment again with
     * findFragmentByTag.
     */
    private fun addMagazineFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            MagazineListFragment.newInstance(12,this),
            MagazineListFragment::class.java.name
        )
    }


    /**
     * Toggles the drawer on the start edge: closes it when open, otherwise opens it.
     */
    fun openCloseNavigationDrawer(view: View) {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START);
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START);
        }
    }


    private fun addGalleryFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            MagazineGalleryFragment.newInstance(12,this),
            MagazineGalleryFragment::class.java.name
        )
    }
    private fun addBenefitsFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            BenefitCuponFragment.newInstance(12,this),
            BenefitCuponFragment::class.java.name
        )
    }
    private fun addContactSupportFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            ContactSupportFragment.newInstance(12,this),
            ContactSupportFragment::class.java.name
        )
    }
    private fun addMyAccountFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            MyAccountModifyDataFragment.newInstance(12,this),
            MyAccountModifyDataFragment::class.java.name
        )
    }
    /**
     * Unlike the other sections, MagFilesFragment takes two string arguments and gets no listener
     * reference.
     */
    private fun addNavFileFragment(){
        replaceFragment(
            R.id.containerFragmentMainFrameLayout,
            MagFilesFragment.newInstance("0","0"),
            MagFilesFragment::class.java.name
        )
    }


    /**
     * The drawer is closed before any item is handled. Returning true for every item, unknown ids
     * included, marks the tapped item as selected; unknown ids change nothing else.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        hideNavDrawer()
        Log.d("item ","item "+item.itemId )
        when (item.itemId) {
            R.id.nav_home -> {
                gotoHome()
            }
            R.id.nav_benefits -> {
                addBenefitsFragment()
            }
            R.id.nav_gallery -> {
                addGalleryFragment()
            }
            R.id.nav_my_account -> {
                addMyAccountFragment()
            }
            R.id.nav_contact_support -> {
                addContactSupportFragment()
            }
            R.id.nav_file -> {
                addNavFileFragment()
            }

            // Logging out is not immediate; it waits for the dialog's positive button.
            R.id.nav_close_session -> {
                showCloseSessionDialog()
            }
            else -> {

            }
        }
        return true
    }

    private fun showDelete(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Borrar Archivos")
            .setMessage("¿Estás seguro que quieres borrar los archivos de las revistas?")
            .setCancelable(false)
            .setPositiveButton("Aceptar") { dialog, id ->
                var deleted:Int = 0
                val folders = ContextCompat.getExternalFilesDirs(this, null)[0]
                val dir: File =
                    File(folders.toString() + "/Android/.Refam/Revista/109")
                if (dir.exists()) {
                    Log.e("EXISTE", "EDD")
                    dir.deleteRecursively()
                    deleted =
                        DatabaseHandler(this).deleteMagazine( MagModelClass(109, "",0, ""))
                    if (deleted > -1) {
                        Toast.makeText(applicationContext, "Se elimino", Toast.LENGTH_LONG).show()
                    }
                }
                dialog.cancel()
                dialog.dismiss()
                Toast.makeText(this, "Se borraron los archivos",Toast.LENGTH_SHORT).show()

            }
            .setNegativeButton("Cancelar") { dialog, id ->
                // User cancelled the dialog
                dialog.cancel()
            }
        builder.show()

    }

    /**
     * setCancelable(false) means back or an outside tap cannot dismiss it; only the two buttons
     * close it.
     */
    private fun showCloseSessionDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Cerrar sesión")
            .setMessage("¿Estás seguro que quieres cerrar sesión?")
            .setCancelable(false)
            .setPositiveButton("Aceptar") { dialog, id ->
                dialog.cancel()
                dialog.dismiss()
                closeSession()
            }
            .setNegativeButton("Cancelar") { dialog, id ->
                // User cancelled the dialog
                dialog.cancel()
            }
        builder.show()
    }

    /**
     * Order of effects: the progress dialog is shown, the clearing and navigation are posted to
     * the main thread's queue with zero delay, and hideProgress runs at once. The session is
     * cleared and MainActivity opened only after this block returns.
     */
    private fun closeSession(){
        runOnUiThread() {
            showProgressClosingSession()
            Handler().postDelayed({
                UserSession.getInstance(this).clearSession()
                goToLogin()
            }, 0)

            hideProgress()
        }
    }

    /**
     * finish removes this activity, so back from the login screen does not return to it.
     */
    internal fun goToLogin() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Locking the drawer closed forces it shut; unlocking right after lets the user open it again
     * by swipe or button.
     */
    private fun hideNavDrawer(){
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }




    /**
     * Unlike replaceFragment, this adds on top of whatever is in containerFragmentFrameLayout, a
     * different container from the one the drawer sections use, and keeps the fragments beneath.
     */
    override fun addNextFragment(fragment: Fragment, tag: String){
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.containerFragmentFrameLayout, fragment, tag)
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
        currentFragment = fragment
    }
    /**
     * Every call pushes one back-stack entry named by tag, so each drawer choice can be undone by
     * back.
     */
    override fun replaceFragment(containerViewId: Int, fragment: Fragment, tag: String){
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(containerViewId, fragment, tag)
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
        currentFragment = fragment
    }
    /**
     * Only shows the section name as a short success toast; no navigation happens.
     */
    override fun goToMenuSection(sectionName: String){
        val toast = Toasty.success(this, sectionName)
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    /**
     * Returns true when the nav controller handled the up action; otherwise falls back to the
     * default behavior.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Views are looked up again on every click and matched by identity; a view matching none of
     * the branches does nothing.
     */
    override fun onClick(v: View?) {
        when(v){
            findViewById<ImageView>(R.id.closeBtnImageView)    -> {
                goBack()}
            findViewById<ImageButton>(R.id.facebookImageButton)    -> launchUrl("https://www.facebook.com/ExampleOrgOficial/")
            findViewById<ImageButton>(R.id.facebook2ImageButton)    -> launchUrl("https://www.facebook.com/ExampleMascotOficial/")
            findViewById<ImageButton>(R.id.instagramImageButton)    -> launchUrl("https://instagram.com/exampleorg?igshid=11vbecswikmuo")
            findViewById<ImageButton>(R.id.twitterImageButton)    -> launchUrl("https://twitter.com/ExampleOrg")
            findViewById<ImageButton>(R.id.youtubeImageButton)    -> launchUrl("https://www.youtube.com/user/ExampleOrgChannel")

        }
    }

    /**
     * The fragment is looked up by the tag addMagazineFragment uses. If no such fragment is in the
     * manager, the non-null cast throws.
     */
    public fun goToMagazineVisualizer(idVisualizar: Int) {
        Log.e("Aqui des","PETICION XC")
        val magazineListFragment = supportFragmentManager.findFragmentByTag(MagazineListFragment::class.java.name) as MagazineListFragment
        magazineListFragment.goToMagazineVisualizer(idVisualizar)
    }

    fun goToMagazineWeb(idVisualizar: Int, url: String,mesF:String) {
        // A full "https:" or "http:" URL is kept. Any other, such as the relative path "/pdf/x.pdf",
        // gets the magazine base prefixed, giving base + "/pdf/x.pdf".
        val url2=if(!url.contains("https:") && !url.contains("http:"))"https://magazine.example"+url else url
        goToPdfVisualizer(url2,mesF)
    }


    private fun goToForgottenPassword(){
        TODO("Not yet implemented")
    }





    private fun doLogout(){
        var enrollment = findViewById<TextInputEditText>(R.id.enrollmentTextInputEditText).getText().toString()
        var password = findViewById<EditText>(R.id.passwordEditText).getText().toString()
    }



    /**
     * A dialog already showing is dismissed first, then retitled and shown again, so calls never
     * stack dialogs.
     */
    override fun showProgress() {
        if (progressDialog.isShowing) {
            hideProgress()
        }
        progressDialog.setTitle("Conectando al Servidor")
        progressDialog.show()
    }

    /**
     * Same steps as showProgress, with the title used while logging out.
     */
    fun showProgressClosingSession() {
        if (progressDialog.isShowing) {
            hideProgress()
        }
        progressDialog.setTitle("Cerrando sesión")
        progressDialog.show()
    }

    /**
     * Safe to call at any time; it only dismisses when the dialog is showing.
     */
    override fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * GONE removes the bar from layout entirely, so the content below takes its space;
     * showTitleBar restores it.
     */
    override fun hideTitleBar() {
        val appContainerBarLayout = findViewById<CoordinatorLayout>(R.id.appContainerBarLayout)
        appContainerBarLayout.visibility = View.GONE
    }

    override fun showTitleBar() {
        val appContainerBarLayout = findViewById<CoordinatorLayout>(R.id.appContainerBarLayout)
        appContainerBarLayout.visibility = View.VISIBLE
    }

    /**
     * The PDF address and the month value travel as the extras "url" and "mesF"; the receiving
     * activity must read the same keys.
     */
    override fun goToPdfVisualizer(uriPdf: String,mesF:String) {
        val intent = Intent(this, PdfWebActivity::class.java)
        intent.putExtra("url",uriPdf)
        intent.putExtra("mesF",mesF)
        startActivity(intent)
    }

    override fun onResponseFailure(throwable: Throwable) {
        TODO("Not yet implemented")
    }

    /**
     * Shows the response's string form in a long success toast.
     */
    override fun seccesfullLogin(response: UserResponse) {
        val toast = Toasty.success(this, "user= $response")
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    /**
     * Only logs how many magazines the response holds.
     */
    override fun magazinesFound(response: MagazinesFound) {
        Log.e("ERRR", "eEE: ${ response.magazinesFound.size}" )
    }

    override fun handleGenericError(res: String) {
        Toasty.error(this, res).show()
    }

    override fun doRegistration() {
        TODO("Not yet implemented")
    }

    /**
     * super pops the top back-stack entry, or finishes when none exists. Example: list then
     * gallery gives 2 entries; back leaves 1, so gotoHome rebuilds the list. With the list alone,
     * back leaves 0 and the activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val count: Int = supportFragmentManager.backStackEntryCount

        if (count<1) {
            finish()
        }else
            gotoHome()
    }
    /**
     * popBackStack is asynchronous, so the pops are queued; the replace committed by
     * addMagazineFragment is queued after them, leaving the list as the single entry.
     */
    override fun gotoHome(){
        val count: Int = supportFragmentManager.backStackEntryCount

        for (i in 0 until count) {
            supportFragmentManager.popBackStack()
        }

        addMagazineFragment()
    }

    /**
     * Fragments use this to trigger the same logic as the system back button.
     */
    override fun goBack() {
        onBackPressed()
    }

    /**
     * ACTION_VIEW lets another app open the address; if none can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    override fun launchUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * Runs only for touches no child view consumed. The listed actions are logged and consumed;
     * any other action goes to the default handler.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN -> {
                Log.d(TAG_DEBUG, "Action was DOWN")
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d(TAG_DEBUG, "Action was MOVE")
                return true
            }
            MotionEvent.ACTION_UP -> {
                Log.d(TAG_DEBUG, "Action was UP")
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                Log.d(TAG_DEBUG, "Action was CANCEL")
                return true
            }
            MotionEvent.ACTION_OUTSIDE -> {
                Log.d(TAG_DEBUG, "Movement occurred outside bounds " + "of current screen element")
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }






    /**
     * Log tag used by onTouchEvent.
     */
    companion object {
         const val TAG_DEBUG = "DEBUG_TAG"
    }
}
