package com.galvarex.refam

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import com.galvarex.refam.network.ApiClient
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds: Retrofit answers arrive from OkHttp's threads. */
fun waitFor(what: String, cond: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!cond() && System.currentTimeMillis() < deadline) {
        shadowOf(getMainLooper()).idle(); Thread.sleep(50)
    }
    shadowOf(getMainLooper()).idle()
    assertTrue("timed out waiting for $what", cond())
}

fun nextStarted(from: Activity): Intent = shadowOf(from).nextStartedActivity

/** Waits until every request of the app's client has been answered, then runs what they posted. */
fun waitForAnswers() {
    val dispatcher = (ApiClient.getClient().callFactory() as OkHttpClient).dispatcher
    waitFor("answers") { dispatcher.runningCallsCount() == 0 }
}
