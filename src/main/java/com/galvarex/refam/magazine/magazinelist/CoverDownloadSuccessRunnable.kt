/*
 * UI-thread runnable that only logs a successful cover write, at error level.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log

internal object CoverDownloadSuccessRunnable : Runnable {
    override fun run() {
        Log.e("Descarga", " Exitosa ubicación carpeta Fotos/Pictures del télefono")
    }
}
