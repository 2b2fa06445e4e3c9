/*
 * Retrofit callback for one file in the HTML download chain. A successful response is passed to
 * HtmlDownloadTask for a background write followed by a request for nuevoIndice. An HTTP error
 * shows a toast on the UI thread and then advances. A network failure tries a toast and then calls
 * descargaHtml directly.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log
import android.widget.Toast

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class HtmlDownloadCallback(
    internal val fragment: MagazineListFragment,
    internal val fileName: String,
    internal val idRev: Int,
    internal val nuevoIndice: Int,
    internal val fromUpdate: Boolean
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            HtmlDownloadTask(this, response).execute()
        } else {
            Log.e("EROR", "ER 07")
            fragment.activity?.runOnUiThread(HtmlDownloadErrorRunnable(this))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
        // Any exception from building or showing the toast is only logged, so descargaHtml below
        // still runs.
        try {
            Toast.makeText(fragment.context, t.message.toString(), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("No se ejecuta", "Error en el TOAST")
        }
        fragment.descargaHtml(nuevoIndice, idRev, fromUpdate)
    }
}
