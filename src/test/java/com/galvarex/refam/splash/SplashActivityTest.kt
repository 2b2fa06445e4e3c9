/*
 * Robolectric tests for the splash screen. With storage write permission granted, it opens the
 * login screen after three seconds, or the magazine home when a session is stored. When the
 * permission is denied, it shows a dialog whose positive button asks again. Before each test,
 * Firebase is initialised if the process has no app yet and the stored session is cleared.
 */
package com.galvarex.refam.splash

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.galvarex.refam.MainActivity
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.utils.DatabaseHandler
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun startProcess() {
        // The host's part: Android starts Firebase (FirebaseInitProvider) with the process.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // Clearing the session is what sends the first test to MainActivity; the stored-session
        // test saves its own afterwards.
        UserSession.getInstance(app).clearSession()
    }

    private fun launchGranted(): SplashActivity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    @Test
    fun grantedWithoutSessionOpensLoginAfterThreeSeconds() {
        val splash = launchGranted()
        // Idling 2900 ms and then 100 ms brackets the delay: nothing has started just before three
        // seconds, and the login screen has started at three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The tables were upgraded: the added columns can be read.
        DatabaseHandler(app).readableDatabase.rawQuery("SELECT statusdb FROM MediaTable", null).close()
        DatabaseHandler(app).readableDatabase.rawQuery("SELECT status, dateF FROM MagazineTable", null).close()
        // A later version's upgrade makes both tables anew.
        DatabaseHandler(app).let { it.onUpgrade(it.writableDatabase, 1, 2) }
        // rawQuery throws on a missing column, so opening and closing a cursor is the whole check;
        // after onUpgrade(1, 2), MediaTable must still have statusdb.
        DatabaseHandler(app).readableDatabase.rawQuery("SELECT statusdb FROM MediaTable", null).close()
    }

    @Test
    fun grantedWithStoredSessionOpensMagazineHome() {
        // A stored session is the only difference from the first test, and it turns the target
        // into MainListMagazineActivity.
        UserSession.getInstance(app).saveSession(UserResponse().apply { enrollment = "12345" }, "tok", 7)
        val splash = launchGranted()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainListMagazineActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun deniedShowsExplanationThatAsksAgain() {
        // Nothing is granted here, so building the activity is expected to request the storage
        // permission.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // The denial is delivered by hand, because Robolectric answers no permission request on
        // its own.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A different request object shows that the positive button asked for the permission
        // again.
        assertNotSame(request, shadowOf(splash).lastRequestedPermission)
        // The app stays on the splash screen until access is granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(splash.isFinishing)
    }
}
