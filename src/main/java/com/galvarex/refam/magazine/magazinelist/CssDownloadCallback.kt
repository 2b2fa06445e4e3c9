/*
 * Retrofit callback for one file in the CSS download chain. It carries directory and red through
 * to writeResponseBodyToDisk. A successful response goes to CssDownloadTask, which writes the body
 * in the background and then requests nuevoIndice. An HTTP error or a network failure shows a
 * toast and requests nuevoIndice directly, so the chain advances in each case.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log
import android.widget.Toast

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CssDownloadCallback(
    internal val fragment: MagazineListFragment,
    internal val fileName: String,
    internal val idRev: Int,
    internal val directory: String,
    internal val red: String,
    internal val nuevoIndice: Int,
    internal val fromUpdate: Boolean
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            CssDownloadTask(this, response).execute()
        } else {
            Log.e("EROR", "ER 07")
            // The next download is started only from inside the runnable, so with no activity the
            // chain ends here.
            fragment.activity?.runOnUiThread(CssDownloadErrorRunnable(this))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
        // If t.message is null, toString() shows the text "null". Nothing is shown once the
        // fragment has been detached.
        fragment.context?.let { Toast.makeText(it, t.message.toString(), Toast.LENGTH_SHORT).show() }
        fragment.descargaCss(nuevoIndice, idRev, fromUpdate)
    }
}
