/*
 * Shows a PDF from a fixed path on shared external storage in the layout's PDFView, and adds a
 * search button whose handler only shows a success toast. newInstance is the entry point. It
 * stores the column count in the arguments bundle, which onCreate reads back. It also sets the
 * activity listener straight on the instance, so closeFragment relies on that factory having been
 * used. All view work happens in onViewCreated, once the layout from onCreateView exists.
 */
package com.galvarex.refam.magazine.magazinelist

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

class MagazinePdfFragment : Fragment(), View.OnClickListener {
    private val TAG = MagazinePdfFragment::class.java.simpleName

    private var columnCount = 1
    lateinit var magazineActivityListener: MagazineActivityListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.magazine_main_pdf_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.searchMagazineNumberButton).setOnClickListener(this)
        // If the app's external pictures directory is unavailable this is null, and createTempFile
        // then falls back to the system temporary directory.
        var rutaDelArchivo = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        var photoFile: File? = null
        try {
            // createTempFile puts random characters between the timestamp prefix and the .jpg
            // suffix, so names stay unique; on an I/O error photoFile stays null and only the
            // trace is printed.
            photoFile = File.createTempFile(timeStamp, ".jpg", rutaDelArchivo)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (photoFile != null) {
            Timber.d(Uri.fromFile(photoFile).toString())
        }

        Timber.d("PATH = " + "${this.context?.filesDir?.path.toString()}/fileName.txt")
        val path: Uri = Uri.parse("/storage/emulated/0/pdfmag.pdf")
        val file = File("/storage/emulated/0/pdfmag.pdf")
        Log.d("file1", file.exists().toString())
        // The PDF opens on its first page; the existence check above is only logged, so a missing
        // file still reaches the loader.
        requireView().findViewById<PDFView>(R.id.magazinePDFView).fromFile(file).defaultPage(0)
            .load()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int, magazineActivityListener: MagazineActivityListener) =
            MagazinePdfFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                this.magazineActivityListener = magazineActivityListener
            }
    }

    fun onPageError(page: Int, t: Throwable?) {
        Log.e(TAG, "Cannot load page $page")
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with the button found by id, so only that button runs the
        // search.
        when (v) {
            requireView().findViewById<Button>(R.id.searchMagazineNumberButton) -> searchByMonthAndYear()
        }
    }

    private fun searchByMonthAndYear() {
        context?.let {
            Toasty.success(
                it,
                "Search",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun closeFragment() {
        magazineActivityListener.gotoHome()
    }
}
