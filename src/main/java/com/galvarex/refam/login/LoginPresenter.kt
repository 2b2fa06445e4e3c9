/*
 * Connects the login View to LoginRepository. doLogin passes the credentials to a repository the
 * presenter creates for itself. The repository answers asynchronously through seccesfullLogin or
 * handleGenericError. On success the session is saved through UserSession before the View is told,
 * so the View can rely on the stored session when it is notified.
 */
package com.galvarex.refam.login

import android.content.Context
import android.util.Log
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.shared.UserSession
import timber.log.Timber

class LoginPresenter(
    private val viewActivity: LoginContract.View,
    private val context: Context,
    private val sharePreference: SharePreference,
) : LoginContract.Presenter {

    /**
     * Passing this gives the repository's asynchronous callbacks a way back to this presenter.
     */
    private val loginRepository: LoginRepository = LoginRepository(this)
    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    override fun doLogin(enrollmnent: String, passwd: String, tokenFirebase: String) {

                loginRepository.doLogin(enrollmnent,passwd,tokenFirebase)
    }

    override fun seccesfullLogin(userResponse: UserResponse) {
        // storeSession runs first so the session is saved before the View reacts to the login.
        storeSession(userResponse)
        viewActivity.seccesfullLogin(userResponse)
    }

    private fun storeSession(userResponse: UserResponse){
        Log.e("USER_SECRET","R; id="+userResponse.id)
        UserSession.getInstance(context).saveSession(userResponse,userResponse.accessToken,userResponse.id)
        // Only report whether a token was stored, never the token itself
        Timber.d("USER_TOK stored= ${sharePreference.readValue("USER_SECRET","").isNotEmpty()}")
        Timber.e("USER_ID= ${sharePreference.readValue("USER_ID",0)}")
    }

    override fun handleGenericError(handleGenericError: String, errorCode:Int) {
        // Code 0 marks a message for the Timber handler. Other codes go to the dialog, for example
        // 777 from a response with no user id, or -1 from a network failure or an unparsable
        // error.
        if(errorCode == 0){
            viewActivity.handleGenericErrorTimber(handleGenericError)
        }else {
            viewActivity.handleGenericErrorDialog(handleGenericError, errorCode)
        }
    }
}
