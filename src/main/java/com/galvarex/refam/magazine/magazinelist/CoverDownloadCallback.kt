/*
 * Retrofit callback for one cover in a chain of downloads done one after another. A successful
 * response goes to CoverDownloadTask, which writes the body off the main thread and then requests
 * nuevoIndice. An HTTP error or a network failure instead shows a toast and requests nuevoIndice
 * itself, so each outcome moves the chain forward once.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log
import android.widget.Toast

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CoverDownloadCallback(
    internal val fragment: MagazineListFragment,
    internal val fileName: String,
    internal val idRev: Int,
    internal val nuevoIndice: Int,
    internal val fromUpdate: Boolean
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            CoverDownloadTask(this, response).execute()
        } else {
            Log.e("EROR", "ER 07")
            // The runnable is the only thing that calls descargaCover on this path. If activity is
            // null it never runs, and the chain stops here.
            fragment.activity?.runOnUiThread(CoverDownloadErrorRunnable(this))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
        // Already on the main thread, so the toast is shown directly, unless the fragment has been
        // detached meanwhile.
        fragment.activity?.let { Toast.makeText(it, t.message.toString(), Toast.LENGTH_SHORT).show() }
        fragment.descargaCover(nuevoIndice, idRev, fromUpdate)
    }
}
