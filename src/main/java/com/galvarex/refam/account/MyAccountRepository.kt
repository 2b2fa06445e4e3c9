/*
 * Builds a User from the edited account fields and sends it to the server with an asynchronous
 * Retrofit call. modificar returns at once, and the presenter hears the outcome later. A
 * successful response with a body calls seccesMod with a fixed text. Otherwise onResponseFail gets
 * the server's message or a connection-error text.
 */
package com.galvarex.refam.account

import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class MyAccountRepository(private val myAccountPresenter: MyAccountContract.Presenter) : MyAccountContract.Repository{


    override fun modificar(id: Int, grade: String, email: String, militarZone: String, militarRegion: String, militarUnity: String, pass: String, token:String)
    {
        // The remaining User fields keep their default values
        val user= User(id = id, grade = grade, militarRegion = militarRegion, militarZone = militarZone, militarUnity = militarUnity, email = email, password = pass, token = token)

        // This relies on ApiClient.client already being built; the !! throws a
        // NullPointerException if it is null.
        val apiService = ApiClient.client!!.create(ApiInterface::class.java)
        val call = apiService.modifyUser(user)
        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {

                // isSuccessful means a 2xx status; a 2xx reply with a null body triggers neither
                // presenter callback.
                if (response.isSuccessful) {
                    Timber.d(response.toString())

                    if (response.body() != null) {
                        myAccountPresenter.seccesMod("Modificación exitosa")
                    }
                }else {
                    // A body without a "message" (a gateway's page, say) reports "Error de
                    // Conexión"; errorCode falls back to 0.
                    val errorBody = response.errorBody().errorJson()
                    val message = errorBody.optString("message", "Error de Conexión")
                    val errorCode = errorBody.optInt("errorCode")
                    Timber.tag("message").w(message)
                    myAccountPresenter.onResponseFail(message)
                }
            }
            // Runs when no HTTP response was received or it could not be processed; the presenter
            // gets the fixed connection-error text, not the exception message.
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                t.printStackTrace()
                myAccountPresenter.onResponseFail("Error de Conexión")
            }
        })


    }

}
