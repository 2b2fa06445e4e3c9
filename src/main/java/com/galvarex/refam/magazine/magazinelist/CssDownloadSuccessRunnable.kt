/*
 * UI-thread runnable that only logs a successful CSS write, at error level, with the same text as
 * the cover and HTML runnables.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log

internal object CssDownloadSuccessRunnable : Runnable {
    override fun run() {
        Log.e("Descarga", " Exitosa ubicación carpeta Fotos/Pictures del télefono")
    }
}
