/*
 * Passes account-change requests from the view to a repository it creates for itself, and sends
 * the repository's success or failure messages back to the view.
 */
package com.galvarex.refam.account

class MyAccountPresenter(private val viewActivity: MyAccountContract.View) : MyAccountContract.Presenter
{
    // The repository gets this presenter as its callback target, so results come back through
    // seccesMod and onResponseFail.
    private var myAccountRepository: MyAccountRepository = MyAccountRepository(this)

    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    override fun modificar(id: Int, grade: String, email: String, militarZone: String, militarRegion: String, militarUnity: String, pass: String, tok:String) {
        myAccountRepository.modificar(id, grade, email, militarZone, militarRegion, militarUnity, pass, tok)
    }

     override fun seccesMod(response: String) {
        viewActivity.seccesMod(response)
    }

     override fun onResponseFail(response: String) {
        viewActivity.onResponseFailure(response)
    }

}
