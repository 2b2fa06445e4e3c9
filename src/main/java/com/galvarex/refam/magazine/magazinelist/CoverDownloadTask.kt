/*
 * Writes one cover response body through writeResponseBodyToCover on a background thread, using
 * the activity, fileName and idRev. If the write succeeds, it posts a success log to the UI
 * thread.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask

import okhttp3.ResponseBody

import retrofit2.Response

internal class CoverDownloadTask(
    private val callback: CoverDownloadCallback,
    private val response: Response<ResponseBody>
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg p0: Void?): Void? {
        if (callback.fragment.writeResponseBodyToCover(
                callback.fragment.activity,
                response.body(),
                callback.fileName,
                callback.idRev
            )
        ) {
            callback.fragment.activity?.runOnUiThread(CoverDownloadSuccessRunnable)
        }
        // Called whatever the write returned, so one failed file does not stall the cover chain.
        callback.fragment.descargaCover(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
        return null
    }
}
