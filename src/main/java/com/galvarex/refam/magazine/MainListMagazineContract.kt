/*
 * Declares the magazine list screen's View, Presenter and Repository roles.
 * MainListMagazinePresenter and MainListMagazineRepository implement the last two. Registration
 * results flow from the repository to the presenter's seccesfullLogin or handleGenericError and on
 * to the View. Magazine listings reach the View through magazinesFound.
 */
package com.galvarex.refam.magazine

import androidx.fragment.app.Fragment
import com.galvarex.refam.model.MagazinesFound
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse

interface MainListMagazineContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun replaceFragment(containerViewId: Int, fragment: Fragment, tag: String)
        fun addNextFragment(fragment: Fragment, tag: String)
        fun goToMenuSection(sectionName:String)
        fun doRegistration()
        fun onResponseFailure(throwable: Throwable)
        fun handleGenericError(res: String)

        fun seccesfullLogin(response: UserResponse)
        fun showTitleBar()
        fun hideTitleBar()
        fun magazinesFound(response: MagazinesFound)
    }
    interface Presenter {
        fun onDestroy()
        fun requestDataFromServer()
        fun getMoreData(pageNo: Int)
        fun doRegistration(user: User)
        fun seccesfullLogin(response: UserResponse)
        /**
         * Unlike the login contract, errors here carry only a message and no code.
         */
        fun handleGenericError(handleGenericError: String)
        fun getAllPdfMagazines()
    }

    interface Repository {
        interface OnFinishedListener{

        }

        fun getMovieList(onFinishedListener: OnFinishedListener, pageNo: Int)
        fun doRegistration(user: User)
    }
}
