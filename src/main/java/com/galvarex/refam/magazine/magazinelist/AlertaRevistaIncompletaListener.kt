/*
 * Click handler for any dialog button: it cancels the dialog and then dismisses it.
 */
package com.galvarex.refam.magazine.magazinelist

import android.content.DialogInterface

internal object AlertaRevistaIncompletaListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        dialog.dismiss()
    }
}
