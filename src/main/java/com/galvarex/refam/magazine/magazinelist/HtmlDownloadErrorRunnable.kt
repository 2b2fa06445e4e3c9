/*
 * Runs on the UI thread after a non-successful HTML response. It shows a long error toast and then
 * calls descargaHtml with nuevoIndice, idRev and fromUpdate.
 */
package com.galvarex.refam.magazine.magazinelist

import android.widget.Toast

internal class HtmlDownloadErrorRunnable(private val callback: HtmlDownloadCallback) : Runnable {
    override fun run() {
        Toast.makeText(callback.fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
        callback.fragment.descargaHtml(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
    }
}
