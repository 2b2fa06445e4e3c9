/*
 * Background step of a chain that copies the fragment's asset entries one at a time. It copies
 * entry indice of assetsCssJs under idRev and posts the outcome to the UI thread. It then calls
 * descargaCss with indice + 1 from this background thread.
 */
package com.galvarex.refam.magazine.magazinelist

import android.os.AsyncTask

class CopyAssetsTask(
    internal val fragment: MagazineListFragment,
    private val indice: Int,
    private val idRev: Int
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg p0: Void?): Void? {
        if (fragment.copyFileOrDir(fragment.assetsCssJs[indice], indice, idRev)) {
            fragment.activity?.runOnUiThread(CopyAssetsSuccessRunnable)
        } else {
            // Not shown at all if the fragment has no activity; the chain still moves on below.
            fragment.activity?.runOnUiThread(CopyAssetsErrorRunnable(this))
        }
        // Continue with the next asset regardless of the outcome
        fragment.descargaCss(indice + 1, idRev, false)
        return null
    }
}
