/*
 * Runs on the UI thread after a non-successful cover response. It shows a long error toast, then
 * continues the chain at nuevoIndice with the same idRev and fromUpdate.
 */
package com.galvarex.refam.magazine.magazinelist

import android.widget.Toast

internal class CoverDownloadErrorRunnable(private val callback: CoverDownloadCallback) : Runnable {
    override fun run() {
        Toast.makeText(callback.fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
        callback.fragment.descargaCover(callback.nuevoIndice, callback.idRev, callback.fromUpdate)
    }
}
