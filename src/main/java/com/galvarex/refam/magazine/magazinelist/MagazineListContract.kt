/*
 * Defines the presenter–view contract for the magazine list. The view calls the Presenter to fetch
 * the principal magazine, the sargento and magazine PDF lists, a search by year and month, or a
 * token update. The presenter answers through the View's callbacks, one for each kind of result or
 * error, and uses showProgress and hideProgress around the work.
 */
package com.galvarex.refam.magazine.magazinelist

import com.galvarex.refam.model.Magazine
import com.galvarex.refam.model.MagazinePrincipal
import com.galvarex.refam.model.MagazinesFound

interface MagazineListContract {


    interface Presenter {
        fun onDestroy();
        fun getPrincipal()
        fun getAllPdfSargento()
        fun getAllPdfMagazines()
        fun handleGenericError(handleGenericError:String)
        /**
         * Both search values are passed as strings; a result arrives as respuestaBusqueda and a
         * failure as errorBusqueda.
         */
        fun buscarRevista(anio:String,mes:String)
        fun updateToken(idUser:Int,token:String)
    }

    interface View {
        fun showProgress()
        fun hideProgress()
        fun siguientePeticion();
        fun magazinesFound(response: MagazinesFound)
        fun sargentoFound(response: List<Magazine>)
        fun principal(response:MagazinePrincipal )
        fun respuestaBusqueda(response: Magazine)
        fun handleGenericError(res: String)
        fun onResponseFailure(throwable: Throwable)
        fun errorBusqueda(error: String)
        fun errorPrincipal(res: String)

    }

    interface Repository {
        /**
         * This listener declares no methods.
         */
        interface OnFinishedListener {

        }
    }
}
