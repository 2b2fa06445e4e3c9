package com.galvarex.refam.magazine.magazinelist

import android.util.Log
import android.widget.Toast

import com.galvarex.refam.model.MedModelClass

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Ref holders are shared with the caller, so each .element is read when the response arrives,
 * not when this callback is built.
 */
class DescargaMediaOrdenadoCallback(var fragment: MagazineListFragment, var fileName: Ref.ObjectRef<Any?>, var idRev: Int, var directoryDos: Ref.ObjectRef<Any?>, var redDos: Ref.ObjectRef<Any?>, var update: Boolean, var item: Ref.ObjectRef<MedModelClass>, var directory: Ref.ObjectRef<String>, var nuevoIndice: Ref.IntRef, var faltantes: Boolean) :
    Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            // A 2xx response goes to MediaDownloadTask along with this callback, so the task can
            // read the same shared state.
            MediaDownloadTask(this, response).execute()
        } else {
            Log.e("EROR", "ER 07")
            // On an HTTP error a media row is still written for this article and idRev, then the
            // download sequence continues.
            fragment.activity?.runOnUiThread { Toast.makeText(fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
                // With update set, the row already stored under item.element.id is updated;
                // otherwise a new row is inserted.
                if (update) {
                    val valor = fragment.databaseHandler.updateMedia(
                        MedModelClass(item.element.id, idRev, item.element.article, directory.element, 3, true, 0, ""), item.element.id
                    )
                    if (valor > -1) {
                        Log.e("SE ACTUALIZO", "LOG: $idRev DIRECTORY: ${directory.element}")
                    }

                } else {
                    val valor = fragment.databaseHandler.addMedia(
                        MedModelClass(
                            item.element.id, idRev, item.element.article, directory.element, 3, true, 0, "")
                    )
                    if (valor > -1) {
                        Log.e("NO SE GUARDO", "LOG: $idRev DIRECTORY: ${directory.element}")
                    }

                }
                // Continuing from nuevoIndice after an HTTP error means one failed file does not
                // stop the remaining downloads.
                fragment.descargaMedia(nuevoIndice.element, idRev, faltantes)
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
        fragment.descargaMedia(nuevoIndice.element, idRev, faltantes)
    }

}
