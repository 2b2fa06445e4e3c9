/*
 * Runs on the UI thread after a non-successful CSS response. It shows a long error toast, then
 * calls descargaCss with nuevoIndice, the same idRev and fromUpdate.
 */
package com.galvarex.refam.magazine.magazinelist

import android.widget.Toast

internal class CssDownloadErrorRunnable(private val callback: CssDownloadCallback) : Runnable {
    override fun run() {
        Toast.makeText(callback.fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
        callback.fragment.descargaCss(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
    }
}
