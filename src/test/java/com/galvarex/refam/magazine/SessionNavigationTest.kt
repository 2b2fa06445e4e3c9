/*
 * Robolectric tests for the signed-in home screen's drawer and header: closing the session through
 * its confirm dialog, cancelling that dialog, leaving the account screen and backing out, and the
 * header's social and menu buttons. Before each test, openHome signs a session in and builds a
 * set-up MainListMagazineActivity, so no activity state carries between tests. Drawer actions go
 * through the NavigationView menu and then drain the main looper, so dialogs and fragment changes
 * exist before the assertions read them.
 */
package com.galvarex.refam.magazine

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galvarex.refam.MainActivity
import com.galvarex.refam.R
import com.galvarex.refam.TestSession
import com.galvarex.refam.account.MyAccountModifyDataFragment
import com.galvarex.refam.nextStarted
import com.galvarex.refam.magazine.magazinelist.MagazineListFragment
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.stubserver.StubServer
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class SessionNavigationTest {
    companion object {
        /**
         * Starts the stub server once, before any test in the class runs, for whatever the home
         * screen requests while it is set up.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.start()
    }

    private lateinit var main: MainListMagazineActivity

    @Before
    fun openHome() {
        // The session has to be signed in before the activity is built, because the activity is
        // created and set up in the same statement.
        TestSession.signedIn()
        main = Robolectric.buildActivity(MainListMagazineActivity::class.java).setup().get()
    }

    /**
     * Fires a drawer menu item by id as if it were tapped, then idles the main looper so posted
     * work such as a dialog or a fragment replacement has run before the caller asserts.
     */
    private fun drawer(item: Int) {
        main.findViewById<NavigationView>(R.id.nav_view_main).menu.performIdentifierAction(item, 0)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Reads the same session singleton that openHome signed in, through the application context.
     */
    private fun session() = UserSession.getInstance(ApplicationProvider.getApplicationContext())

    /** Lets the drawer's slide run its frames, as the device's drawing does. */
    private fun settle() = repeat(5) {
        // Each of the five rounds advances the clock 200 ms and then draws the whole decor view
        // into a bitmap of its size, which gives one simulated second; without the drawing,
        // isDrawerOpen could read the drawer partway through its slide.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        val decor = main.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Whatever fragment sits in the main content container at the moment, or null if none does.
     */
    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.containerFragmentMainFrameLayout)

    @Test
    fun closeSessionAfterConfirmClearsItAndOpensLogin() {
        drawer(R.id.nav_close_session)
        // The latest dialog is the confirm that the drawer item opened; its message must match
        // before the positive button is pressed.
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("¿Estás seguro que quieres cerrar sesión?", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles so the dialog's click handling has run before the session and the next activity
        // are checked.
        shadowOf(getMainLooper()).idle()

        assertFalse(session().isLogged())
        // Confirming clears the session, starts MainActivity and finishes home, all three checked
        // here.
        assertEquals(MainActivity::class.java.name, nextStarted(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun cancelKeepsTheSession() {
        drawer(R.id.nav_close_session)
        // The negative button must leave both the session and the home activity as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(session().isLogged())
        assertFalse(main.isFinishing)
    }

    @Test
    fun backReturnsHomeThenFinishes() {
        drawer(R.id.nav_my_account)
        // The account item swaps the container to MyAccountModifyDataFragment; the close image
        // must bring MagazineListFragment back without finishing the activity.
        assertTrue(shown() is MyAccountModifyDataFragment)
        main.findViewById<ImageView>(R.id.closeBtnImageView).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(shown() is MagazineListFragment)
        assertFalse(main.isFinishing)

        // With the list fragment showing, back finishes the activity instead of going to another
        // screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun socialButtonOpensItsLinkAndMenuButtonTogglesTheDrawer() {
        // Seven header buttons; the label for each is taken from the button's parent.
        val ids = listOf(R.id.menu_op, R.id.closeBtnImageView, R.id.facebookImageButton, R.id.facebook2ImageButton,
            R.id.instagramImageButton, R.id.twitterImageButton, R.id.youtubeImageButton)
        // Assumes the second child of each button's parent is its TextView label; a different
        // layout makes this cast throw.
        val words = ids.map { (main.findViewById<View>(it).parent as ViewGroup).getChildAt(1) as TextView }
        // Passes only if all seven labels are non-blank and distinct, because blanks are filtered
        // out and duplicates collapse in the set.
        assertEquals(ids.size, words.map { it.text.toString() }.filter { it.isNotBlank() }.toSet().size)

        // A tap on the word reaches the button beneath it.
        val word = words.last()
        // Window position of the last label, the one beside youtubeImageButton; the touch goes to
        // its centre, so a label at (40, 900) sized 100 by 30 is tapped at (90, 915).
        val at = IntArray(2).also { word.getLocationInWindow(it) }
        // A down and an up at the same point are dispatched from the decor view, so normal
        // hit-testing decides which view receives the tap, not a direct performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            main.window.decorView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, at[0] + word.width / 2f, at[1] + word.height / 2f, 0))
        }
        shadowOf(getMainLooper()).idle()
        val link = nextStarted(main)
        // The tap must start an ACTION_VIEW intent carrying the channel link as its data.
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("https://www.youtube.com/user/ExampleOrgChannel"), link.data)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The first tap on the menu image opens the drawer at START and the second closes it;
        // settle runs after each so the slide ends before isDrawerOpen is read.
        main.findViewById<ImageView>(R.id.menu_op).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        main.findViewById<ImageView>(R.id.menu_op).performClick()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }
}
