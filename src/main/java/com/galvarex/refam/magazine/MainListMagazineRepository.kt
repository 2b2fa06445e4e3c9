/*
 * Sends the sign-up request asynchronously and passes the result to the presenter. A successful
 * response's body goes to seccesfullLogin. An HTTP error or a transport failure becomes a
 * handleGenericError message. No user id is checked on success, and the error text is the toString
 * of the response or the call, not a message from the server.
 */
package com.galvarex.refam.magazine

import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Handles sign-up and reports the result to the magazine-list presenter.
 */
class MainListMagazineRepository(private val mainListMagazinePresenter: MainListMagazineContract.Presenter):
    MainListMagazineContract.Repository {
    override fun getMovieList(onFinishedListener: MainListMagazineContract.Repository.OnFinishedListener, pageNo: Int) {
        TODO("Not yet implemented")
    }

    override fun doRegistration(user: User) {

        val apiService = ApiClient.getClient()?.create(ApiInterface::class.java)

        // The call is enqueued, so doRegistration returns before any callback runs.
        val call = apiService!!.signup(user)
        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {

                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    // A successful response with a null body produces no presenter call.
                    response.body()?.let { mainListMagazinePresenter.seccesfullLogin(it) }

                } else {
                    // The error text is Retrofit's description of the response, not its error
                    // body.
                    mainListMagazinePresenter.handleGenericError(response.toString())
                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                t.printStackTrace()
                // A transport failure reports the call's description.
                mainListMagazinePresenter.handleGenericError(call.toString())
            }
        })

    }
}
