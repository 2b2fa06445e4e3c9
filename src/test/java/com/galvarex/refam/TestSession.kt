package com.galvarex.refam

import androidx.test.core.app.ApplicationProvider
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.shared.UserSession

/** The session a user of the test account "12345" has, as a new app process sees it. */
object TestSession {
    /** Robolectric keeps statics between tests; a new process has no UserSession yet. */
    fun fresh(): UserSession {
        UserSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return UserSession.getInstance(ApplicationProvider.getApplicationContext())
    }

    /** Signs in at the stand-in server and stores the session as LoginPresenter does. */
    fun signedIn(): UserResponse {
        val res = ApiClient.getClient().create(ApiInterface::class.java)
            .signin(User(email = "12345", password = "secreto"), "android").execute().body()!!
        fresh().saveSession(res, res.accessToken, res.id)
        return res
    }
}
