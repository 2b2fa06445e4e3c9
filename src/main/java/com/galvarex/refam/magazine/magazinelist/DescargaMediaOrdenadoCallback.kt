package com.galvarex.refam.magazine.magazinelist

import android.util.Log
import android.widget.Toast

import com.galvarex.refam.model.MedModelClass

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for one media download of the chain; every outcome continues it at nuevoIndice.
 */
class DescargaMediaOrdenadoCallback(var fragment: MagazineListFragment, var fileName: String, var idRev: Int, var directoryDos: String, var redDos: String, var update: Boolean, var item: MedModelClass, var directory: String, var nuevoIndice: Int, var faltantes: Boolean) :
    Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            // A 2xx response goes to MediaDownloadTask along with this callback, which carries
            // what the task needs.
            MediaDownloadTask(this, response).execute()
        } else {
            Log.e("EROR", "ER 07")
            // On an HTTP error a media row is still written for this article and idRev, then the
            // download sequence continues.
            fragment.activity?.runOnUiThread { Toast.makeText(fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
                // With update set, the row already stored under item.id is updated;
                // otherwise a new row is inserted.
                if (update) {
                    val valor = fragment.databaseHandler.updateMedia(
                        MedModelClass(item.id, idRev, item.article, directory, 3, true, 0, ""), item.id
                    )
                    if (valor > -1) {
                        Log.e("SE ACTUALIZO", "LOG: $idRev DIRECTORY: ${directory}")
                    }

                } else {
                    val valor = fragment.databaseHandler.addMedia(
                        MedModelClass(
                            item.id, idRev, item.article, directory, 3, true, 0, "")
                    )
                    if (valor > -1) {
                        Log.e("NO SE GUARDO", "LOG: $idRev DIRECTORY: ${directory}")
                    }

                }
                // Continuing from nuevoIndice after an HTTP error means one failed file does not
                // stop the remaining downloads.
                fragment.descargaMedia(nuevoIndice, idRev, faltantes)
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        Log.e("EROR", "ER 99")
        t.printStackTrace()
        // A detached fragment has no activity, so the toast is skipped then.
        if (fragment.activity != null) {
            Toast.makeText(fragment.activity, t.message.toString(), Toast.LENGTH_SHORT)
                .show()
        }
        // On a network failure the sequence also moves on, but no media row is written, unlike the
        // HTTP-error path.
        fragment.descargaMedia(nuevoIndice, idRev, faltantes)
    }

}
