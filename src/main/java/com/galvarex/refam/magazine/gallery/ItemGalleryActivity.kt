/*
 * Shows one gallery image whose URL comes from the launching intent and lets the user save it to
 * the phone's Pictures storage. onCreate reads the intent extras, wraps the URL in a single
 * Gallery item for a horizontal snapping RecyclerView, and wires up the close and download
 * buttons. A download click sends a Retrofit request for the original image. A successful body
 * goes to a background AsyncTask, which picks a writer by Android version: a MediaStore insert on
 * Android 10 and later, or a direct file in the public Pictures folder before that. Toasts report
 * the start, success or failure on the UI thread.
 */
package com.galvarex.refam.magazine.gallery

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.galvarex.refam.R
import com.galvarex.refam.model.Gallery
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passes itself as the GalleryListener when it builds the adapter, so item callbacks
 * arrive in setPos.
 */
class ItemGalleryActivity : AppCompatActivity(),View.OnClickListener,GalleryListener {
    /**
     * Backs the adapter, so indexes into this list match adapter positions; onCreate fills it with
     * one item.
     */
    var galleryImages: ArrayList<Gallery> = ArrayList()
    lateinit var adapterG :GalleryAdapter
    var galleryPos:Gallery?=null
    lateinit var url:String
    lateinit var name :String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_gallery)
        // A missing extra becomes the text "null" through Kotlin's toString on a nullable value,
        // not a Kotlin null, so the lateinit fields are always set here.
        url = intent.getStringExtra("url").toString()
        name = intent.getStringExtra("name").toString()

        Log.e("Seleccion","URL; ${url}")
        findViewById<TextView>(R.id.textBtn).setText("Regresar a ${name}")

        // The Gallery name holds the full URL here, and that same value is later sent as the src
        // parameter.
        var g = Gallery()
        g.name = url
        galleryImages.add(g)
        setRecyclerGallery(galleryImages)

        findViewById<CardView>(R.id.closeBtnGalleryCardView).setOnClickListener() {
            finish()
        }

        findViewById<Button>(R.id.downloadImg).setOnClickListener(){
            Log.e("DESCGARGAR","OKKK")
            startDownloading(url)
        }


    }

    /**
     * A horizontal LinearLayoutManager combined with PagerSnapHelper makes each fling settle on
     * one whole item, which gives the list pager-like paging.
     */
    private fun setRecyclerGallery(listGallery: ArrayList<Gallery>) {
        Log.d("setRecyclerGallery",listGallery.toString())
        adapterG = GalleryAdapter(listGallery, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapterG

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView))
    }

    override fun onClick(v: View?) {
        Log.e("DESCGARGAR","OKKK")

    }
    /**
     * Reads the adapter positions of the first and last attached children. Under PagerSnapHelper
     * the first one is the page on screen, and its Gallery name is what gets downloaded.
     */
    private fun downloadImageAndSave(gallery:Gallery){
        Toast.makeText(this, "Iniciando descarga", Toast.LENGTH_LONG).show()
        var firstVisiblePosition = 0
        var lastVisiblePosition = 0

        val start: View = findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).getChildAt(0)
        firstVisiblePosition = findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).getChildAdapterPosition(start)

        val end: View = findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).getChildAt(findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).childCount - 1)
        lastVisiblePosition = findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).getChildAdapterPosition(end)

        println("first visible child is: $firstVisiblePosition")
        println("last visible child is: $lastVisiblePosition")

        val p = galleryImages[firstVisiblePosition]
        Log.e("POSITION","P: ${p.name}")

        startDownloading(p.name)
    }
    /**
     * Puts the name into the thumbnail-service query as src with original=true, then enqueues the
     * call so the request runs off the main thread.
     */
    private fun startDownloading(fileName: String = "") {

        Toast.makeText(this, "Iniciando descarga de galería", Toast.LENGTH_LONG).show()

        val apiService = ApiClient.getClient()?.create(ApiInterface::class.java) as ApiInterface

            val call = apiService.downloadFileByUrl("https://magazine.example/app/thumb/?dir=gallery&src=${fileName}&original=true")

            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        // Reading the body stream is network I/O, so the copy runs in a background
                        // task rather than inside the Retrofit callback.
                        object : AsyncTask<Void, Void, Void>() {
                            override fun doInBackground(vararg voids: Void): Void? {
                                val writtenToDisk: Boolean
                                // RELATIVE_PATH in MediaStore only exists from Android 10 (Q), so
                                // older versions write a plain file path instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    writtenToDisk = writeResponseBodyToDiskN(this@ItemGalleryActivity, response.body(),fileName)
                                }
                                else{
                                    writtenToDisk = writeResponseBodyToDisk(this@ItemGalleryActivity, response.body(),fileName)
                                }
                                Log.d("ItemGalleryActivity", "file download was a success? $writtenToDisk")
                                if (writtenToDisk) {
                                    // doInBackground runs off the UI thread, and a Toast must be
                                    // shown from the UI thread.
                                    runOnUiThread {
                                        Toast.makeText(this@ItemGalleryActivity, "Descarga Exitosa ubicación carpeta Fotos/Pictures del télefono", Toast.LENGTH_LONG).show()
                                    }
                                }
                                return null
                            }
                        }.execute()

                    } else {
                        Log.e("EROR", "ER 07");
                        runOnUiThread {
                            Toast.makeText(this@ItemGalleryActivity, "Error al descargar", Toast.LENGTH_LONG).show()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace();
                    Toast.makeText(
                        this@ItemGalleryActivity, t.message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()

                }
            })
    }


    /**
     * Saves the body as a new JPEG row in MediaStore under Pictures/Refam. The filename argument
     * is only logged, and the entry's name comes from the current time. Returns true only when a
     * row was created and the copy finished. A null body, a failed insert or an IOException gives
     * false.
     */
    fun writeResponseBodyToDisk(context: Context?, body: ResponseBody?,filename:String): Boolean {
        try {
            Log.e("Error","FileNAEM: ${filename}")

            if (body == null)
                return false

            Log.e("Error","FileSize: ${body?.contentLength()}")
            Log.e("Error","FileSize: ${filename}")

            val resolver = this.contentResolver

            var basePath = Environment.DIRECTORY_PICTURES + File.separator + "Refam"
            // The pattern gives day, unpadded month, year, 12-hour hour, minutes and seconds, so
            // the generated name changes at most once per second.
            var fileDate = SimpleDateFormat("ddMyyyyhhmmss").format(Date())
            var fileName = "Refam_" + fileDate + ".jpg"

            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, basePath)

            val uri =
                resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            Log.e("Error","PATH: ${uri}")
            if (uri != null) {
                Log.e("TRUE","PATH: ${uri}")

                val outputStream = resolver?.openOutputStream(uri)!!
                var inputStream = body.byteStream()

                // use closes both streams even when copyTo throws, so the MediaStore entry's
                // stream is not left open; a copy cut short removes the entry.
                try {
                    outputStream.use { outputStream ->
                        inputStream.use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                } catch (e: IOException) {
                    resolver.delete(uri, null, null)
                    throw e
                }
            } else body.close()

            // uri is non-null at this point only if the copy completed, because a failed copy
            // rethrows into the catch below.
            return uri != null
        } catch (e: IOException) {
            return false
        }
    }


    /**
     * Writes the body to a file named by filename, placed directly under the public Pictures
     * directory. It copies in 4096-byte chunks and logs progress against contentLength.
     */
    fun writeResponseBodyToDiskN(context: Context?, body: ResponseBody?, filename:String): Boolean {
        return try {
            val path: String =
                (context?.let { ContextCompat.getExternalFilesDirs(it, null) } as Array<out File>)[0].absolutePath.toString()
            val path2: String =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath.toString()
            val pictureFile =
                File(path2 + File.separator.toString() + filename)
            // Canonical paths resolve "..": a filename of "../x.jpg" lands in the parent of
            // Pictures, so the prefix test fails and the method returns false without writing. The
            // trailing separator also keeps a sibling directory such as Pictures2 from matching.
            if (!pictureFile.canonicalPath.startsWith(File(path2).canonicalPath + File.separator)) {
                return false
            }

            // contentLength is -1 when the server sends no length, and the value is used only in
            // the progress log.
            val fileSize = body?.contentLength()
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                var fileSizeDownloaded: Long = 0
                if (body != null) {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(pictureFile)
                    while (true) {
                        val read = inputStream.read(fileReader)
                        // read returns -1 at end of stream. The flush before break pushes buffered
                        // bytes to the file before the finally block closes it.
                        if (read == -1) {
                            outputStream.flush()
                            break
                        }
                        outputStream.write(fileReader, 0, read)
                        fileSizeDownloaded += read
                        Log.d("TAG", "file download: $fileSizeDownloaded of $fileSize")
                    }
                }
                true
            } catch (e: IOException) {
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            false
        }
    }

    /**
     * GalleryListener callback; in this activity it only logs the position it receives.
     */
    override fun setPos(galleryPos: Gallery, position: Int) {
        Log.e("ERROR","E ${position}")
    }

}
