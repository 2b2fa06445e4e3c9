/*
 * Declares the three roles of the account-editing flow: a Presenter and a Repository that take the
 * same eight-argument modificar call, and a View that shows progress and hears of success through
 * seccesMod or of failure through onResponseFailure.
 */
package com.galvarex.refam.account

interface MyAccountContract {
    interface Presenter {
        fun modificar(
            id: Int,
            grade: String,
            email: String,
            militarZone: String,
            militarRegion: String,
            militarUnity: String,
            pass: String,
            tok: String
        )

        fun onResponseFail(response: String)
        fun onDestroy()
        fun seccesMod(response: String)
    }

    interface View {
        fun showProgress()
        fun hideProgress()
        fun onResponseFailure(response: String)
        fun seccesMod(response: String)
    }

    interface Repository {
        interface OnFinishedListener

        fun modificar(
            id: Int,
            grade: String,
            email: String,
            militarZone: String,
            militarRegion: String,
            militarUnity: String,
            pass: String,
            tok: String
        )
    }
}
