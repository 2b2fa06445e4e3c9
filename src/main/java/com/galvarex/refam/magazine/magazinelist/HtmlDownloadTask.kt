/*
 * Background step that writes one HTML response body through writeResponseBodyToCover, the same
 * writer the cover chain uses, with fileName and idRev. On success it posts a log to the UI
 * thread. It then calls descargaHtml with nuevoIndice regardless of the result.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask

import okhttp3.ResponseBody

import retrofit2.Response

internal class HtmlDownloadTask(
    private val callback: HtmlDownloadCallback,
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
            callback.fragment.activity?.runOnUiThread(HtmlDownloadSuccessRunnable)
        }
        callback.fragment.descargaHtml(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
        return null
    }
}
