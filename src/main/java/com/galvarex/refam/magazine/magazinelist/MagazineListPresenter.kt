/*
 * Fetches magazine listings, the sargento list, a dated search, the principal magazine and a
 * push-token update from the server, each by building an ApiInterface from ApiClient.client and
 * enqueuing one asynchronous Retrofit call. Every callback reports back only through viewActivity:
 * results go to the matching view method, and connection failures and non-2xx responses go to
 * errorPrincipal, or to errorBusqueda for the search. No state is shared between the calls, so
 * they can be started in any order. A null ApiClient.client throws a NullPointerException at the
 * !! before any request is sent.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log

import com.galvarex.refam.model.Magazine
import com.galvarex.refam.model.MagazinePrincipal
import com.galvarex.refam.model.MagazinesFound
import com.galvarex.refam.model.TokenUpdate
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class MagazineListPresenter(private val viewActivity: MagazineListContract.View) : MagazineListContract.Presenter {

    private var magazineListRepository: MagazineListRepository = MagazineListRepository(this)

    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    /**
     * Requests the latest magazines; a 2xx response with no body calls no view method at all, so
     * the view gets neither data nor an error.
     */
    override fun getAllPdfMagazines() {
        val apiService: ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)
        val call: Call<MagazinesFound> = apiService.last

        call.enqueue(object : Callback<MagazinesFound> {
            override fun onFailure(call: Call<MagazinesFound>, t: Throwable) {
                t.printStackTrace()
                viewActivity.errorPrincipal("Error al conectar con el servidor")
            }

            override fun onResponse(call: Call<MagazinesFound>, response: Response<MagazinesFound>) {

                if (response.isSuccessful) {
                    response.body()?.let { viewActivity.magazinesFound(it) }
                } else {
                    // Failures of this listing are logged and shown.
                    Timber.tag("message").w("Error de Conexión")
                    viewActivity.errorPrincipal("Error de Conexión")
                }

            }
        })
    }

    /**
     * Requests the sargento list, whose elements may be null.
     */
    override fun getAllPdfSargento() {
        val apiService: ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)
        val call: Call<List<Magazine?>> = apiService.sargentoCartoon

        call.enqueue(object : Callback<List<Magazine?>> {
            override fun onFailure(call: Call<List<Magazine?>>, t: Throwable) {
                t.printStackTrace()
                viewActivity.errorPrincipal("Error al conectar con el servidor")
            }

            override fun onResponse(call: Call<List<Magazine?>>, response: Response<List<Magazine?>>) {

                // The body is logged before the status is checked, so a non-2xx response logs a
                // null body.
                Log.e("Checar", "ERR: " + response.body())
                if (response.isSuccessful) {
                    // Null entries are dropped before the view sees the list, so a body of [a,
                    // null, b] reaches sargentoFound as [a, b].
                    response.body()?.let { viewActivity.sargentoFound(it.filterNotNull()) }
                } else {
                    Timber.tag("message").w("Error de Conexión")
                    viewActivity.errorPrincipal("Error de Conexión")
                }

            }
        })
    }

    /**
     * Searches by year and month, passed as strings, and shows at most one magazine.
     */
    override fun buscarRevista(anio: String, mes: String) {
        val apiService: ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)
        val call: Call<MagazinesFound> = apiService.getByDate(anio, mes)

        call.enqueue(object : Callback<MagazinesFound> {
            override fun onFailure(call: Call<MagazinesFound>, t: Throwable) {
                t.printStackTrace()
                viewActivity.errorBusqueda("Error al conectar con el servidor")
            }

            override fun onResponse(call: Call<MagazinesFound>, response: Response<MagazinesFound>) {

                if (response.isSuccessful) {
                    // cantidad is null when the body or its magazinesFound list is null, and that
                    // case falls through to "Sin Resultados" just like an empty list.
                    val cantidad = response.body()?.magazinesFound?.size
                    Log.e("Se econtro", "Respuesta $cantidad")
                    if (cantidad != null && cantidad > 0) {
                        // Only index 0 is shown: with three matches the other two are ignored, and
                        // a null first element calls no view method.
                        response.body()?.magazinesFound!![0]
                            ?.let { viewActivity.respuestaBusqueda(it) }
                    } else {
                        viewActivity.errorBusqueda("Sin Resultados")
                    }
                } else {

                    // The error body's "message" is shown; a missing body or other content shows
                    // "Error de Conexión".
                    val msgJsonError = response.errorBody().errorJson()
                        .optString("message", "Error de Conexión")
                    Timber.tag("message").w(msgJsonError)
                    viewActivity.errorBusqueda(msgJsonError)
                }

            }
        })

    }

    /**
     * Requests the principal magazine; as in getAllPdfMagazines, a 2xx response without a body
     * reaches no view method.
     */
    override fun getPrincipal() {
        val apiService : ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)
        val call: Call<MagazinePrincipal> = apiService.lastMag

        call.enqueue(object : Callback<MagazinePrincipal> {
            override fun onFailure(call: Call<MagazinePrincipal>, t: Throwable) {
                viewActivity.errorPrincipal("Error al conectar con revista Principal")
                t.printStackTrace()
            }

            override fun onResponse(call: Call<MagazinePrincipal>, response: Response<MagazinePrincipal>) {

                Log.e("Se econtro", "Respuesta ${response.body()}")
                if (response.isSuccessful){
                    Log.e("Se econtro", "Respuesta ${response.body()}")
                    response.body()?.let { viewActivity.principal(it) }
                } else{
                    Timber.tag("message").w("Error de conexión")
                    viewActivity.errorPrincipal("Error de Conexión")
                }
            }

        })
    }

    /**
     * Sends the user's id and token, tagged with the platform "android", to the token endpoint.
     */
    override fun updateToken(idUser: Int, token: String) {
        val apiService : ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)
        val jsonToken = TokenUpdate(idUser, token, "android")
        Log.e("JSON A ENVIAR", "JSON: $jsonToken")
        val call: Call<UserResponse> = apiService.updateTokenOS(jsonToken)

        // siguientePeticion is called on every outcome (success, HTTP error or network failure),
        // so whatever the view chains after the token update always runs.
        call.enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                viewActivity.errorPrincipal("Error al conectar con el servidor")
                viewActivity.siguientePeticion()
                t.printStackTrace()
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {

                Log.e("Se econtro", "Respuesta ${response.body()}")
                if (response.isSuccessful){
                    Log.e("Se econtro", "Respuesta ${response.body()}")
                } else{
                    Timber.tag("message").w("Error de conexión")
                    viewActivity.errorPrincipal("Error de Conexión")
                }
                viewActivity.siguientePeticion()
            }

        })
    }

    /**
     * Passes the message through to the view unchanged.
     */
    override fun handleGenericError(handleGenericError: String) {
        viewActivity.handleGenericError(handleGenericError)
    }
}
