/*
 * Lets the user describe a problem and attach an image, then hands both to
 * ContactSupportPresenter. The attach button opens the gallery picker, and onActivityResult turns
 * the chosen Uri into a file path kept in issueImgRealPath and shown by name. sendIssue refuses an
 * empty description with a dialog; otherwise it passes the text and the path, possibly null, to
 * the presenter, which answers through the View callbacks. messageDone(true) clears the text, the
 * shown name and the path. Progress display goes through the listener set by newInstance.
 */
package com.galvarex.refam.support

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.model.SupportRequestModel
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.value
import es.dmoral.toasty.Toasty
import java.io.File

/**
 * Sends a problem description, with one optional image from the device, to support.
 */
class ContactSupportFragment : Fragment(), View.OnClickListener, ContactSupportContract.View {
    /**
     * Set only by newInstance; showProgress, hideProgress and the close button all use it.
     */
    lateinit var magazineActivityListener: MagazineActivityListener
    private lateinit var contactSupportPresenter: ContactSupportPresenter
    private var columnCount = 1
    /**
     * Null until an image is picked, and reset to null after a message is sent.
     */
    private var issueImgRealPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built before any view exists, so its callbacks must not arrive before
        // onViewCreated.
        contactSupportPresenter = ContactSupportPresenter(this, requireContext())
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.sendProblemButton).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.attachImageButton).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.closeBtnCardView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch looks its view up again and compares; only the three wired views reach here.
        when (v) {
            requireView().findViewById<Button>(R.id.sendProblemButton) -> sendIssue()
            requireView().findViewById<Button>(R.id.attachImageButton) ->
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE)
            requireView().findViewById<CardView>(R.id.closeBtnCardView) -> magazineActivityListener.gotoHome()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a missing Uri leaves the previous image in
        // place.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            issueImgRealPath = getRealPath(uri)
            // Only the file name is shown; a null path leaves the text empty.
            requireView().findViewById<TextView>(R.id.issueImageTextView).text = issueImgRealPath?.let { File(it).name }
        }
    }

    // A gallery item gives its file through the DATA column; a file Uri is its own path.
    private fun getRealPath(uri: Uri): String? {
        // A null cursor, when no provider answers the query, falls back to the Uri's own path.
        val cursor = requireContext().contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            ?: return uri.path
        // use closes the cursor; with no row the result is null, and a null DATA value also gives
        // null.
        cursor.use { return if (it.moveToFirst()) it.getString(0) else null }
    }

    private fun sendIssue() {
        val description = requireView().findViewById<TextInputEditText>(R.id.problemDescriptionEditText).text.toString().value()
        // An empty description stops here with a dialog, and nothing is sent.
        if (description == "") {
            val build = AlertDialog.Builder(activity)
            build.setMessage("Ingrese la descripción del problema")
                .setCancelable(false)
                .setPositiveButton("Aceptar") { dialog, id -> }
            val alert = build.create()
            alert.setTitle("Ha ocurrido un error")
            alert.show()
            return
        }
        // The image path is null when nothing was attached or after a previous send.
        contactSupportPresenter.sendSupportIssue(SupportRequestModel(problemDescription = description), issueImgRealPath)
    }

    override fun showProgress() {
        magazineActivityListener.showProgress()
    }

    override fun hideProgress() {
        magazineActivityListener.hideProgress()
    }

    override fun seccesfullLogin(response: UserResponse) {
        context?.let { Toasty.success(it, response.message, Toast.LENGTH_SHORT).show() }
    }

    override fun handleGenericError(res: String) {
        context?.let { Toasty.error(it, res, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Clears the form once support has the message.
     */
    override fun messageDone(done: Boolean) {
        // With done false nothing changes, so the user can retry with the same text and image.
        if (done) {
            requireView().findViewById<TextInputEditText>(R.id.problemDescriptionEditText).setText("")
            requireView().findViewById<TextView>(R.id.issueImageTextView).text = ""
            issueImgRealPath = null
            context?.let { Toasty.success(it, "Mensaje enviado a soporte", Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        /**
         * Request code for the gallery pick, checked in onActivityResult.
         */
        private const val PICK_IMAGE = 1

        /**
         * The listener is set on the instance, not in the arguments, so a fragment re-created by
         * the system lacks it.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, magazineActivityListener: MagazineActivityListener) =
            ContactSupportFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                this.magazineActivityListener = magazineActivityListener
            }
    }
}
