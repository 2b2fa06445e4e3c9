/*
 * Sends the login request asynchronously with Retrofit and turns each outcome into a presenter
 * call. A successful response with a nonzero user id counts as a login. A successful response
 * whose id is 0 or null becomes an error with code 777. An HTTP error response is parsed as JSON
 * for its message and code, and a transport failure reports code -1.
 */
package com.galvarex.refam.login

import android.util.Log
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class LoginRepository(private val loginPresenter: LoginContract.Presenter): LoginContract.Repository {
    override fun getMovieList(onFinishedListener: LoginContract.Repository.OnFinishedListener, pageNo: Int) {
        TODO("Not yet implemented")
    }

    /**
     * The enrollment value is sent as the email field of User, and the token becomes tokenFirebase.
     */
    override fun doLogin(enrollmnent: String, passwd: String, token: String) {
        val login = User(
            email = enrollmnent,
            password = passwd,
            tokenFirebase = token
        )


        val apiService = ApiClient.getClient()?.create(ApiInterface::class.java)

        val call = apiService!!.signin(login, "android")
        // enqueue returns at once, so doLogin finishes before either callback runs.
        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                Log.e("ERROR", "R: "+response.code())
                if (response.isSuccessful) {
                    // A null body or a null id falls back to 0 through the elvis, so both take the
                    // error branch.
                    if((response.body()?.id ?: 0) != 0) {
                        Timber.d(response.toString())
                    response.body()?.let { loginPresenter.seccesfullLogin(it) }

                    }else{
                        // If the body or its message is null, no presenter call is made.
                        response.body()?.message?.let { loginPresenter.handleGenericError(it,777) }
                    }
                } else {
                    if (response.errorBody() != null){
                        try {
                            val errorText = response.errorBody()!!.charStream().readText()
                            val responseB = JSONObject(errorText)
                            // getString throws when "message" is absent, and the catch below
                            // handles it.
                            val mess = responseB.getString("message")
                            // optInt gives 0 when "errorCode" is absent. For example,
                            // {"message":"x"} reaches the presenter with code 0 and goes to the
                            // Timber handler, not the dialog.
                            val errorId = responseB.optInt("errorCode")
                            Timber.tag("message").w(mess)
                            loginPresenter.handleGenericError(mess, errorId)
                        }catch(e: Exception) {
                            // Any read or parse failure, such as a body that is not JSON, reports
                            // the call's description with code -1.
                            loginPresenter.handleGenericError(call.toString(), -1)
                        }
                    }else{
                        loginPresenter.handleGenericError("Error de Conexión", -1)
                    }
                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                t.printStackTrace()
                // A transport failure, such as no connection, is reported as the call's
                // description with code -1.
                loginPresenter.handleGenericError(call.toString(),-1)
            }
        })

    }
}
