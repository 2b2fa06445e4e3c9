/*
 * Sends a User to the signup endpoint through Retrofit and reports every outcome to the presenter
 * passed in. enqueue makes the request asynchronous, so doRegistration returns before any callback
 * runs. A 2xx reply passes its parsed UserResponse to seccesfullLogin. A non-2xx reply or a
 * transport failure becomes a message for handleGenericError.
 */
package com.galvarex.refam.register

import android.util.Log
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class RegistrationRepository(
    private val registrationPresenter: RegistrationContract.Presenter
) : RegistrationContract.Repository {
    override fun getMovieList(
        onFinishedListener: RegistrationContract.Repository.OnFinishedListener,
        pageNo: Int
    ) {
        TODO("Not yet implemented")
    }

    override fun doRegistration(user: User) {

        // A new service proxy is created on each registration call.
        val apiService =
            ApiClient.getClient()?.create(ApiInterface::class.java) as ApiInterface
        val call = apiService.signup(user)
        call.enqueue(object : Callback<UserResponse> {


            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                // isSuccessful covers 2xx codes; only then is body() the parsed UserResponse.
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    Log.e("SSS!!!", "ERROR XDSSSS")

                    // If the body is null, the presenter is not called at all.
                    response.body()?.let { registrationPresenter.seccesfullLogin(it) }

                } else {
                    Log.e("SS2222", "ERROR XDSSSS")

                    // The server's "message" is shown to the user; a body without one (a
                    // gateway's page, say) shows "Error de Conexión".
                    val errorBody = response.errorBody()
                    // Error bodies are read from errorBody(), since body() is null for non-2xx
                    // replies.
                    var jsonObject = errorBody.errorJson()
                    val message = jsonObject.optString("message", "Error de Conexión")
                    Timber.tag("message").w(message)
                    // The same presenter path handles transport failures, so the view sees both
                    // kinds as a message string.
                    registrationPresenter.handleGenericError(message)

                }
            }

            // Runs when no HTTP response arrives, such as on a timeout, an unreachable host or a
            // cancelled call.
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                Log.e("SSS1111", "ERROR XDSSSS")
                t.printStackTrace()
                // Transport failures have no server message.
                registrationPresenter.handleGenericError("Error de Conexión")


            }
        })
    }
}
