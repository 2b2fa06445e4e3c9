/*
 * Background step that saves one CSS response body with writeResponseBodyToDisk, passing fileName,
 * idRev, directory and red from the callback. A successful write posts a log to the UI thread.
 * Then descargaCss is called with nuevoIndice whether or not the write succeeded.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask

import okhttp3.ResponseBody

import retrofit2.Response

internal class CssDownloadTask(
    private val callback: CssDownloadCallback,
    private val response: Response<ResponseBody>
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg p0: Void?): Void? {
        if (callback.fragment.writeResponseBodyToDisk(
                callback.fragment.activity,
                response.body(),
                callback.fileName,
                callback.idRev,
                callback.directory,
                callback.red
            )
        ) {
            callback.fragment.activity?.runOnUiThread(CssDownloadSuccessRunnable)
        }
        callback.fragment.descargaCss(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
        return null
    }
}
