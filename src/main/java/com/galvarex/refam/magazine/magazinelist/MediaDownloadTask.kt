/*
 * Background step of the media download chain, built from a DescargaMediaOrdenadoCallback and its
 * response. It writes the body to disk with the callback's directoryDos and redDos. On success it
 * posts a UI-thread runnable that records the item through databaseHandler: updateMedia on the row
 * with item.id when callback.update is true, and addMedia otherwise. Whatever the write returned,
 * it then calls descargaMedia with nuevoIndice, idRev and faltantes.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask
import android.util.Log

import com.galvarex.refam.model.MedModelClass

import okhttp3.ResponseBody

import retrofit2.Response

class MediaDownloadTask(
    private val callback: DescargaMediaOrdenadoCallback,
    private val response: Response<ResponseBody?>
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg p0: Void?): Void? {
        // A failed write records nothing in the database, but the chain still advances below.
        if (callback.fragment.writeResponseBodyToDisk(
                callback.fragment.activity,
                response.body(),
                callback.fileName,
                callback.idRev,
                callback.directoryDos,
                callback.redDos
            )
        ) {
            // Record the downloaded media: update the existing row or insert a new one
            val runnable = object : Runnable {
                override fun run() {
                    Log.e("Descarga", " Exitosa ubicación carpeta Fotos/Pictures del télefono")
                    // Both branches build the same MedModelClass from the item's id and article,
                    // this chain's idRev and callback.directory, which is not the directoryDos
                    // used for the write.
                    if (callback.update) {
                        // A result above -1 is logged as saved. A result of -1 or lower is ignored
                        // without any message.
                        if (callback.fragment.databaseHandler.updateMedia(
                                MedModelClass(
                                    callback.item.id,
                                    callback.idRev,
                                    callback.item.article,
                                    callback.directory,
                                    3,
                                    true,
                                    1,
                                    ""
                                ),
                                callback.item.id
                            ) > -1
                        ) {
                            Log.e(
                                "SE ACTUALIZO",
                                "LOG: ${callback.idRev} DIRECTORY: ${callback.directory}"
                            )
                        }
                    } else {
                        if (callback.fragment.databaseHandler.addMedia(
                                MedModelClass(
                                    callback.item.id,
                                    callback.idRev,
                                    callback.item.article,
                                    callback.directory,
                                    3,
                                    true,
                                    1,
                                    ""
                                )
                            ) > -1
                        ) {
                            Log.e(
                                "SE GUARDO",
                                "LOG: ${callback.idRev} DIRECTORY: ${callback.directory}"
                            )
                        }
                    }
                }
            }
            // The database record is made later on the UI thread, so it may happen after
            // descargaMedia below has started the next download. With a null activity nothing is
            // recorded.
            callback.fragment.activity?.runOnUiThread(runnable)
        }
        // Runs even when the write failed, passing faltantes through unchanged.
        callback.fragment.descargaMedia(callback.nuevoIndice, callback.idRev, callback.faltantes)
        return null
    }
}
