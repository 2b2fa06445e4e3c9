/*
 * Defines the three roles of the registration flow. The View shows progress and outcomes, the
 * Presenter passes registration requests to the Repository, and it passes server results back to
 * the View. The Repository makes the network call.
 */
package com.galvarex.refam.register

import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse

interface RegistrationContract {

    /**
     * Outcomes arrive either as a parsed UserResponse or as a message string ready to display.
     */
    interface View  {
        fun showProgress()
        fun hideProgress()

      fun doRegistration()
        fun seccesfullLogin(response: UserResponse)
        fun onResponseFailure(throwable: Throwable)
        fun handleGenericError(res: String)
    }


    interface Presenter {
        fun onDestroy()
        fun requestDataFromServer()
        fun doRegistration(user: User)
        fun seccesfullLogin(response: UserResponse)
        fun handleGenericError(handleGenericError: String)
        fun getMoreData(pageNo: Int)
    }

    /**
     * doRegistration returns nothing; implementations report results through the presenter they
     * hold.
     */
    interface Repository {
        interface OnFinishedListener  {
        }

        fun getMovieList(onFinishedListener: OnFinishedListener, pageNo: Int)
        fun doRegistration(user: User)

    }
}
