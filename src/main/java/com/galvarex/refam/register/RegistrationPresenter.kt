/*
 * Connects a registration screen to RegistrationRepository. It forwards the user to the
 * repository, then sends the repository's callbacks on to the view. Depending on its status field,
 * a successful HTTP reply becomes either a success or an error message.
 */
package com.galvarex.refam.register

import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import timber.log.Timber

class RegistrationPresenter(private val viewActivity: RegistrationContract.View) : RegistrationContract.Presenter {

    /**
     * The repository holds this presenter and calls seccesfullLogin or handleGenericError when its
     * request finishes.
     */
    private val registrationRepository =
        RegistrationRepository(this)

    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    override fun getMoreData(pageNo: Int) {
        TODO("Not yet implemented")
    }

    override fun requestDataFromServer() {
        TODO("Not yet implemented")
    }

    override fun doRegistration(user: User) {
        // Returns at once; the outcome comes later through the callbacks below.
        registrationRepository.doRegistration(user)
    }

    override fun seccesfullLogin(response: UserResponse) {
        Timber.tag("seccesfullLogin").d(response.status.toString())
        Timber.tag("seccesfullLogin").d(response.message)
        // Only a status of 0 counts as success; any other value, e.g. 1, shows the server's
        // message as an error even though the HTTP call succeeded.
        if(response.status == 0){
            viewActivity.seccesfullLogin(response)
        }else{
            viewActivity.handleGenericError(response.message)
        }
    }

    override fun handleGenericError(handleGenericError: String) {
        viewActivity.handleGenericError(handleGenericError)
    }

}
