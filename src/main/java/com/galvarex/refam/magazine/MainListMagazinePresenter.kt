/*
 * Drives the magazine list screen. Registration goes through MainListMagazineRepository, and its
 * results come back here and pass to the View unchanged. The latest magazines are fetched directly
 * with Retrofit's getLast and handed to the View through magazinesFound. When that fetch fails, by
 * HTTP error or transport failure, the failure is only logged or printed and the View receives no
 * call.
 */
package com.galvarex.refam.magazine

import com.galvarex.refam.model.MagazinesFound
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class MainListMagazinePresenter(
    private val viewActivity: MainListMagazineContract.View
) : MainListMagazineContract.Presenter{

    /**
     * The repository holds this presenter so its sign-up callbacks can return results here.
     */
    private val mainListMagazineRepository: MainListMagazineRepository =
        MainListMagazineRepository(this)
    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    override fun requestDataFromServer() {
        TODO("Not yet implemented")
    }
    override fun getMoreData(pageNo:Int){
        TODO("Not yet implemented")
    }


    override fun doRegistration(user: User) {
        mainListMagazineRepository.doRegistration(user)
    }

    /**
     * The request is enqueued, so this returns before the View gets any result.
     */
    override fun getAllPdfMagazines() {
        val apiService = ApiClient.getClient()?.create(ApiInterface::class.java)

        val call = apiService!!.getLast()
        call.enqueue(object : Callback<MagazinesFound> {
            override fun onResponse(call: Call<MagazinesFound>, response: Response<MagazinesFound>) {

                if (response.isSuccessful) {

                    // A successful response with a null body makes no View call.
                    response.body()?.let { viewActivity.magazinesFound(it) }

                } else {
                    // Only the error body's "message" field is logged; a body without one (a
                    // gateway's page, say) logs "Error de Conexión".
                    val errorBody = response.errorBody()
                    val responseBody = errorBody.errorJson()
                    val mess = responseBody.optString("message", "Error de Conexión")
                    Timber.tag("message").w(mess)
                }
            }

            override fun onFailure(call: Call<MagazinesFound>, t: Throwable) {
                // A transport failure only prints the stack trace. No View or presenter method is
                // called.
                t.printStackTrace()
            }
        })


    }

    /**
     * Passes the sign-up result to the View. Unlike the login presenter, no session is stored
     * here.
     */
    override fun seccesfullLogin(response: UserResponse) {
        viewActivity.seccesfullLogin(response)
    }

    override fun handleGenericError(handleGenericError: String) {
        viewActivity.handleGenericError(handleGenericError)
    }
}
