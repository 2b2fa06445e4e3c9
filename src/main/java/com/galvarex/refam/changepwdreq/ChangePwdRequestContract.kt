package com.galvarex.refam.changepwdreq

import com.galvarex.refam.model.ChangePwdReqRes
import com.galvarex.refam.model.UserResponse

/**
 * Groups the View, Presenter and Repository roles of the change-password screen.
 */
interface ChangePwdRequestContract {

//    business logic to form the data for the view to display
    interface Presenter {
        fun onDestroy()
        fun getMoreData(pageNo: Int)
        fun requestDataFromServer()
        fun changePwdRequest(user: UserResponse)
        fun seccesfullLogin( response: ChangePwdReqRes )
        fun handleGenericError( handleGenericError : String )
    }

//    interacts with the actual logic network request to get the data from the Api
    interface Repository {
        /**
         * Results of changePwdRequest come back through Presenter.seccesfullLogin and
         * handleGenericError, not this listener.
         */
        interface OnFinishedListener { }

        fun getMovieList(onFinishedListener: OnFinishedListener, pageNo: Int)
        fun changePwdRequest(user: UserResponse)
    }

//    displays the data at the UI
    interface View {
        fun showProgress()
        fun hideProgress()
        fun onResponseFailure(throwable: Throwable)
        fun changePwdRequest()
        fun handleGenericError( res: String )
        fun seccesfullLogin( response: ChangePwdReqRes)
    }

}
