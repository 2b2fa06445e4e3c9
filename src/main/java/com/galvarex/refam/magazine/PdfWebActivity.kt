/*
 * Shows a PDF magazine whose address and title come in the launching intent. onCreate sets up a
 * vertical list backed by PageAdaptor, then downloadPdf streams the file into the cache folder
 * while it moves a progress bar. Only the completion callback opens a PdfReader on that file and
 * hands it to the adaptor. The subscription and the reader are kept in fields, so onDestroy can
 * stop a download that is still running and close the file.
 */
package com.galvarex.refam.magazine

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R
import com.galvarex.refam.pdfreader.FileDownloader
import com.galvarex.refam.pdfreader.PageAdaptor
import com.galvarex.refam.pdfreader.PdfReader
import es.dmoral.toasty.Toasty
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import timber.log.Timber
import java.io.File

/**
 * Downloads the PDF magazine given in the "url" extra, showing the progress, then shows its pages.
 * The title is the "mesF" extra.
 */
class PdfWebActivity : AppCompatActivity() {

    private val pageAdaptor = PageAdaptor()
    /**
     * Null until the download completes; onDestroy closes it only if it was set.
     */
    private var pdfReader: PdfReader? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_web)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = intent.getStringExtra("mesF")
        with(findViewById<RecyclerView>(R.id.pdfPagesRecyclerView)) {
            layoutManager = LinearLayoutManager(context)
            adapter = pageAdaptor
        }
        // The url extra has a fallback, so downloadPdf always gets a non-null String.
        downloadPdf(intent.getStringExtra("url") ?: "")
    }

    private fun downloadPdf(url: String) {
        val progressBar = findViewById<ProgressBar>(R.id.pdfProgressBar)
        // Fixed name under cacheDir; the completion callback opens this same File.
        val file = File(cacheDir, "revista.pdf")
        // The download runs on an io thread; its events are shown on the UI thread.
        disposable = FileDownloader(OkHttpClient()).download(url, file)
            .subscribeOn(Schedulers.io())
            .subscribe({ progress ->
                runOnUiThread { progressBar.progress = progress }
            }, { error ->
                Timber.e(error)
                // On error the bar is hidden and a toast is shown; no reader is made, so the page
                // list stays empty.
                runOnUiThread {
                    progressBar.visibility = View.GONE
                    Toasty.error(this, "Error al descargar la revista").show()
                }
            }, {
                // Pages are shown only from the completion callback, never from the progress
                // events.
                runOnUiThread {
                    progressBar.visibility = View.GONE
                    showPages(file)
                }
            })
    }

    private fun showPages(file: File) {
        val reader = PdfReader(file)
        pdfReader = reader
        pageAdaptor.setupPdfRenderer(reader)
    }

    override fun onDestroy() {
        // Disposing first stops a download still in progress before the reader is closed.
        disposable?.dispose()
        pdfReader?.close()
        super.onDestroy()
    }
}
