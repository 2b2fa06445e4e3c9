/*
 * UI-thread runnable that only logs a successful HTML write, at error level.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log

internal object HtmlDownloadSuccessRunnable : Runnable {
    override fun run() {
        Log.e("Descarga", " Exitosa ubicación carpeta Fotos/Pictures del télefono")
    }
}
