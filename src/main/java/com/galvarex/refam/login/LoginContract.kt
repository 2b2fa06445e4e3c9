/*
 * Declares the View, Presenter and Repository roles of the login screen. LoginPresenter and
 * LoginRepository implement the last two: the repository reports each login outcome back through
 * the presenter's seccesfullLogin or handleGenericError, and the presenter then drives the View.
 */
package com.galvarex.refam.login

import androidx.fragment.app.Fragment
import com.galvarex.refam.model.UserResponse

interface LoginContract {
    interface View{
        fun showProgress()
        fun hideProgress()
        fun replaceFragment(containerViewId: Int, fragment: Fragment, tag: String)
        fun addNextFragment(fragment: Fragment, tag: String)
        fun handleGenericErrorTimber(res: String)
        fun handleGenericErrorDialog(errorMsj:String, errorCode: Int)
        fun closeSession()
        fun onResponseFailure(throwable: Throwable)
        fun seccesfullLogin(userResponse: UserResponse)
    }
    interface Presenter{
        fun onDestroy()
        fun doLogin(enrollmnent: String, passwd: String,tokenFirebase:String)
        fun seccesfullLogin(userResponse: UserResponse)
        /**
         * The presenter picks the View's handler by errorCode: 0 goes to handleGenericErrorTimber,
         * any other code goes to handleGenericErrorDialog.
         */
        fun handleGenericError(handleGenericError: String, errorCode:Int)
    }
    interface Repository{
        interface OnFinishedListener{

        }

        fun getMovieList(onFinishedListener: OnFinishedListener, pageNo:Int)
        fun doLogin(enrollmnent: String, passwd: String, tokenFirebase: String)

    }
}
