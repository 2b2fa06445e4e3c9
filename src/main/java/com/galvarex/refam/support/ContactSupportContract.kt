/*
 * Pairs the support screen with its presenter: the View side shows progress, toasts and whether
 * the message was delivered, and sendSupportIssue on the Presenter side takes the request with an
 * image path that may be null.
 */
package com.galvarex.refam.support

import com.galvarex.refam.model.SupportRequestModel
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse

/**
 * Groups the View and Presenter roles of the contact support screen.
 */
interface ContactSupportContract {

    interface View {
        fun showProgress()
        fun hideProgress()
        fun seccesfullLogin(response: UserResponse)
        fun handleGenericError(res: String)
        fun messageDone(done: Boolean)
    }

    interface Presenter {
        fun onDestroy()
        fun getMoreData(pageNo: Int)
        fun requestDataFromServer()
        fun doRegistration(user: User)
        fun getAllPdfMagazines()
        fun seccesfullLogin(response: UserResponse)
        fun handleGenericError(handleGenericError: String)
        fun sendSupportIssue(supportIssueModel: SupportRequestModel, issueImgRealPath: String?)
    }
}
