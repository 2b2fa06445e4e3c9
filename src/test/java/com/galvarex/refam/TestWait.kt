package com.galvarex.refam

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import com.galvarex.refam.network.ApiClient
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until cond holds: Retrofit answers arrive from OkHttp's threads. The 20 s
 * are counted in real sleeps, since Robolectric's clock, which System's reads here, can jump.
 */
fun waitFor(what: String, cond: () -> Boolean) {
    var sleeps = 400
    while (!cond() && sleeps-- > 0) {
        shadowOf(getMainLooper()).idle(); Thread.sleep(50)
    }
    shadowOf(getMainLooper()).idle()
    assertTrue("timed out waiting for $what", cond())
}

fun nextStarted(from: Activity): Intent = shadowOf(from).nextStartedActivity

/**
 * Runs what the app's requests post until none has been in flight for half a second, so a chain of
 * requests that each answer starts has ended too.
 */
fun waitForAnswers() {
    val dispatcher = (ApiClient.getClient().callFactory() as OkHttpClient).dispatcher
    var quiet = 0
    waitFor("answers") { if (dispatcher.runningCallsCount() == 0) quiet++ else quiet = 0; quiet >= 10 }
}
