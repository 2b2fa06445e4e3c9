/*
 * UI-thread runnable that only logs, at error level, that a local copy succeeded.
 */
package com.galvarex.refam.magazine.magazinelist

import android.util.Log

internal object CopyAssetsSuccessRunnable : Runnable {
    override fun run() {
        Log.e("Exito", "Se descargo correctamente en local")
    }
}
