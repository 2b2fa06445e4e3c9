/*
 * Sits between a ChangePwdRequestContract.View and a ChangePwdRequestRepository that it creates
 * itself, passing itself in as the callback target. A password-change request goes to the
 * repository. The repository reports back through seccesfullLogin or handleGenericError, and both
 * route the result on to the view.
 */
package com.galvarex.refam.changepwdreq

import com.galvarex.refam.model.ChangePwdReqRes
import com.galvarex.refam.model.UserResponse

import timber.log.Timber

//using Contracts bringing the 3 interface together
class ChangePwdRequestPresenter(private val viewActivity: ChangePwdRequestContract.View): ChangePwdRequestContract.Presenter {
    private var changePwdRequestRepository: ChangePwdRequestRepository

    init {
        changePwdRequestRepository = ChangePwdRequestRepository(this)
    }

    override fun onDestroy() {
        TODO("Not yet implemented")

    }

    override fun getMoreData(pageNo: Int) {
        TODO("Not yet implemented")
    }

    override fun requestDataFromServer() {
        TODO("Not yet implemented")
    }

    override fun changePwdRequest(user: UserResponse) {
        changePwdRequestRepository.changePwdRequest(user)
    }

    override fun seccesfullLogin(response: ChangePwdReqRes) {
        Timber.tag("seccesfullLogin").d(""+response.getStatus())
        Timber.tag("seccesfullLogin").d(response.getMessage())
        // A body with status 0 counts as success. Any other status sends its message to the view
        // as an error, or an empty string when the message is null.
        if (response.getStatus() == 0){
            viewActivity.seccesfullLogin( response )
        }else{
            viewActivity.handleGenericError( response.getMessage() ?: "" )
        }


    }

    override fun handleGenericError(handleGenericError: String) {
        viewActivity.handleGenericError( handleGenericError )
    }

}
