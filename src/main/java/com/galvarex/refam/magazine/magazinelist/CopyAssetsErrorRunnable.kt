/*
 * Runs on the UI thread after an asset copy fails and shows a long error toast in the task
 * fragment's context.
 */
package com.galvarex.refam.magazine.magazinelist

import android.widget.Toast

internal class CopyAssetsErrorRunnable(private val task: CopyAssetsTask) : Runnable {
    override fun run() {
        Toast.makeText(task.fragment.context, "Error al descargar", Toast.LENGTH_LONG).show()
    }
}
