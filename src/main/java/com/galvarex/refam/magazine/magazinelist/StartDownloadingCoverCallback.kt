/*
 * Handles the response for one cover image download: a 2xx body is written by the fragment on a
 * background thread, while HTTP errors and failures only show a toast. No outcome continues a
 * download chain.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask
import android.util.Log
import android.widget.Toast

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StartDownloadingCoverCallback (var fragment: MagazineListFragment, var fileName: String, var idRev: Int) : Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            // The write runs off the UI thread, and only a true result is logged, on the UI
            // thread.
            AsyncTask.execute {
                if (fragment.writeResponseBodyToCover(fragment.activity, response.body(), fileName, idRev)) {
                    fragment.activity?.runOnUiThread {
                        Log.e("Descarga",
                            " Exitosa ubicación carpeta Fotos/Pictures del télefono")
                    }
                }
            }
        } else {
            Log.e("EROR", "ER 07")
            fragment.activity?.runOnUiThread {
                Toast.makeText(fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        t.printStackTrace()
        Toast.makeText(fragment.context, t.message.toString(), Toast.LENGTH_SHORT).show()
    }
}
