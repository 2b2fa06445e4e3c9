/*
 * Persists the signed-in user in key-value preferences: a session token, the user serialized to
 * JSON with Gson, a numeric id, and separately a push-messaging token. All instances share one
 * SharePreference held in the companion, which is created only inside getInstance, so getInstance
 * must run before any other call; until then every read yields null and every write is skipped. A
 * session counts as logged in only while both the token and the user JSON are stored.
 */
package com.galvarex.refam.shared

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.model.UserResponse
import timber.log.Timber

class UserSession(val context: Context) {


    companion object {

        /**
         * Null until the first getInstance call; every member below reaches storage through this
         * field with ?., so calls made before it is set do nothing.
         */
        private var sharePreference: SharePreference? = null
        val gson = Gson()
        // For Singleton instantiation
        @Volatile
        private var instance: UserSession? = null

        const val USER_DATA = "USER_DATA"
        const val TOKEN_FIR = "TOKEN_FIR"
        const val USER_TOK = "USER_SECRET"

        const val USER_ID = "USER_ID"

        /**
         * Double-checked locking: only the first caller's application context is kept, so no
         * activity outlives its screen here, and later contexts are ignored once the instance
         * exists.
         */
        fun getInstance(context: Context): UserSession {
            return instance ?: synchronized(this) {
                instance ?: buildSession(context.applicationContext).also { instance = it }
            }
        }

        private fun buildSession(context: Context): UserSession {
            sharePreference = SharePreference(context)
            return UserSession(context)
        }
    }

    fun isLogged(): Boolean {
        val usrTok = sharePreference?.readValue(USER_TOK, "")
        val baseString = sharePreference?.readValue(USER_DATA, "")
        Timber.d("usTok %s", if (usrTok.isNullOrEmpty()) "empty" else "present")
        return !usrTok.isNullOrEmpty() && !baseString.isNullOrEmpty()
    }

    /**
     * TOKEN_FIR is not removed here, so the push token written by saveToken survives a logout.
     */
    fun clearSession() {
        sharePreference?.removeValue(USER_TOK)
        sharePreference?.removeValue(USER_DATA)
        sharePreference?.removeValue(USER_ID)
    }

    fun saveSession(userData: UserResponse, userTok: String, id: Int) {
        // With an empty enrollment or an empty token nothing is written at all, and the caller
        // gets no signal of it.
        if (userData.enrollment.length > 0 && userTok.length > 0) {
            val userJson = gson.toJson(userData)
            Log.d("userJson", userJson)
            sharePreference?.saveValue(USER_DATA, userJson)
            sharePreference?.saveValue(USER_TOK, userTok)
            sharePreference?.saveValue(USER_ID, id)
        }
    }

    fun getUserData(): UserResponse? {
        val baseString = sharePreference?.readValue(USER_DATA, "")
        // An empty or missing entry gives null; otherwise the stored JSON is parsed back into a
        // UserResponse.
        return if (baseString.isNullOrEmpty())
            null
        else
            baseString?.let { gson.fromJson<UserResponse>(it, UserResponse::class.java) }
    }

    /**
     * Writes only the user JSON and leaves the token alone, so isLogged stays false unless a token
     * was already stored.
     */
    fun saveSession(userData: String) {
        if (userData.isNotBlank()) {
            sharePreference?.saveValue(USER_DATA, userData)
        }
    }

    fun saveToken(tokenFirebase: String) {
        sharePreference?.saveValue(TOKEN_FIR, tokenFirebase)
    }
}
