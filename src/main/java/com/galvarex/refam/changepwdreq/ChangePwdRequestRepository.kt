/*
 * Sends a password-change request for a UserResponse through Retrofit and reports the outcome to
 * the presenter given at construction. The call is enqueued, so it runs off the calling thread and
 * the callbacks arrive later; on Android, Retrofit delivers them on the main thread. A 2xx body
 * goes to seccesfullLogin. A non-2xx reply's message, or a transport failure, goes to
 * handleGenericError.
 */
package com.galvarex.refam.changepwdreq

import android.util.Log

import com.galvarex.refam.model.ChangePwdReqRes
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

 class ChangePwdRequestRepository(private val changePwdRequestPresenter: ChangePwdRequestContract.Presenter): ChangePwdRequestContract.Repository {

    override fun getMovieList(onFinishedListener: ChangePwdRequestContract.Repository.OnFinishedListener, pageNo: Int) {
        TODO("Not yet implemented")
    }

    override fun changePwdRequest(user: UserResponse) {
        val client = ApiClient.getClient()
        val apiService = client?.create(ApiInterface::class.java) as ApiInterface

        //calling the api
        val call = apiService.changePwdRequest(user)

        call.enqueue(object : Callback<ChangePwdReqRes> {
            override fun onResponse(call: Call<ChangePwdReqRes>, response: Response<ChangePwdReqRes>) {
                Log.e("Checar", "R: " + response.isSuccessful)
                Log.e("Checar", "R: " + response.body())

                // isSuccessful means an HTTP 2xx code. A 2xx reply with an empty body calls
                // neither presenter method, so the view gets no result.
                if (response.isSuccessful) {
                    response.body()?.let {
                        changePwdRequestPresenter.seccesfullLogin( it )
                    }
                }else{
                    // The server's "message" is shown; a body without one (a gateway's page, say)
                    // shows "Error de Conexión".
                    val bodyJSON = response.errorBody().errorJson()
                    val message = bodyJSON.optString("message", "Error de Conexión")
                    Timber.tag("message").w(message)
                    changePwdRequestPresenter.handleGenericError( message )
                }
            }


            override fun onFailure(call: Call<ChangePwdReqRes>, t: Throwable) {
                // Runs when no usable HTTP response arrived, such as on a lost connection, a
                // timeout, or a body that could not be converted.
                t.printStackTrace()

                // A network failure has no server message.
                changePwdRequestPresenter.handleGenericError( "Error de Conexión" )
            }
        })

    }
}
