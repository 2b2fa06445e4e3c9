/*
 * Shows gallery images fetched from the server in a horizontal slider that holds one image at a
 * time, and saves the image at rest into the device's Pictures collection. onCreate fetches the
 * list through getAllImages, whose callback hands it to setRecyclerGallery. That builds a
 * GalleryAdapter with this fragment as its GalleryListener, so every bind records an item in
 * galleryPos. The download button runs downloadImageAndSave, which takes the name from the
 * slider's first child; startDownloading then fetches the bytes and writeResponseBodyToDisk writes
 * them on a background task. The host MagazineActivityListener shows and hides progress and takes
 * the user home, and it must be set before getAllImages runs.
 */
package com.galvarex.refam.magazine.gallery

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.model.ArrayGallery
import com.galvarex.refam.model.Gallery
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import com.galvarex.refam.shared.UserSession

import es.dmoral.toasty.Toasty

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlin.jvm.JvmStatic

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class DetalleGalleryFragment : Fragment(), View.OnClickListener, GalleryListener {


    /**
     * Built in setRecyclerGallery once images arrive; because it is lateinit, reading it before
     * then throws.
     */
    lateinit var adapterG: GalleryAdapter
    private var columnCount = 1
    /**
     * Set by newInstance. onCreate reads it through getAllImages; an instance the system recreates
     * takes its host activity there first.
     */
    lateinit var magazineActivityListener: MagazineActivityListener
    /**
     * Last item the adapter reported through setPos. It only gates the download button: it stays
     * null until at least one item is bound, so a click before then does nothing.
     */
    var galleryPos: Gallery? = null
    /**
     * The same list is handed to the adapter, so an adapter position indexes it directly;
     * downloadImageAndSave relies on that.
     */
    var galleryImages: ArrayList<Gallery> = ArrayList()

    private fun initView() {}

    var mAttacher: PhotoViewAttacher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates has no listener from newInstance: its host is the one.
        if (!::magazineActivityListener.isInitialized)
            magazineActivityListener = activity as MagazineActivityListener
        // Runs before the arguments are read and needs magazineActivityListener at once to show
        // progress, which is why that field is assigned first.
        getAllImages()
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.detalle_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
    }

    private fun setRecyclerGallery(listGallery: ArrayList<Gallery>) {
        Log.d("setRecyclerGallery", listGallery.toString())
        // The answer may come after the gallery was closed; there is then nothing to fill.
        if (view == null) return

        // The view check above means the fragment is attached here, and the !! relies on that.
        adapterG = context?.let {
            GalleryAdapter(
                listGallery, it, galleryListener = this
            )
        }!!

        with(requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = adapterG
        }

        // Snaps one item per fling, so a single image fills the slider when at rest.
        // downloadImageAndSave relies on this to treat child 0 as the current image.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.galleryZoomSliderRecyclerView))
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.downloadImageButton).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.closeBtnGalleryCardView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each click looks the two views up again and compares them by identity with the view that
        // was clicked, matching what setListeners registered.
        if (v == requireView().findViewById<Button>(R.id.downloadImageButton)) {
            // galleryPos only decides whether to start. The image that is saved is chosen inside
            // downloadImageAndSave from the slider's position, not from this value.
            galleryPos?.let {
                downloadImageAndSave(it)

            }
        } else if (v == requireView().findViewById<CardView>(R.id.closeBtnGalleryCardView)) {
            magazineActivityListener.gotoHome()
        }
    }

    private fun goToMagazineVisualizer() {
        magazineActivityListener.goToPdfVisualizer("", "")
    }

    private fun searchByMonthAndYear() {
        context?.let {
            val sharedPreference = UserSession.getInstance(it)
            sharedPreference.clearSession()

            Toasty.success(it, "Search", Toast.LENGTH_SHORT).show()
        }
    }

    private fun closeFragment() {
        magazineActivityListener.gotoHome()
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(
            columnCount: Int, magazineActivityListener: MagazineActivityListener
        ) = DetalleGalleryFragment().apply {
            // Only columnCount goes into the arguments Bundle. The listener is a plain field; a
            // recreated instance takes its host activity in onCreate.
            arguments = Bundle().apply {
                putInt(ARG_COLUMN_COUNT, columnCount)
            }
            this.magazineActivityListener = magazineActivityListener
        }
    }


    fun getAllImages() {
        // getClient may return null, and the !! below then throws before any progress is shown.
        val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)

        val call = apiInterface!!.getAllImeges()

        // Progress is shown before the call is queued and both callbacks hide it, so it goes away
        // on success, error status or failure.
        magazineActivityListener.showProgress()
        call.enqueue(object : Callback<ArrayGallery?> {
            override fun onResponse(
                call: Call<ArrayGallery?>, response: Response<ArrayGallery?>
            ) {
                magazineActivityListener.hideProgress()
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    val arrayGallery: ArrayGallery? = response.body()

                    // A null body, or a body without a list, leaves the slider empty with no
                    // message.
                    arrayGallery?.galleryImages?.let {
                        galleryImages = it

                        setRecyclerGallery(it)

                    }
                } else {
                    // Logs the error body's "message"; a body without one (a gateway's page, say)
                    // logs "Error de Conexión".
                    val jObjError = response.errorBody().errorJson()
                    val message = jObjError.optString("message", "Error de Conexión")

                    Timber.tag("message").w(message)
                }
            }

            override fun onFailure(call: Call<ArrayGallery?>, t: Throwable) {
                // A network failure only logs the stack trace, so the user sees the progress
                // disappear and the slider stay empty.
                t.printStackTrace()
                magazineActivityListener.hideProgress()
            }
        })
    }


    /**
     * GalleryAdapter calls this on every bind, so it holds whichever item was bound last; position
     * is only logged.
     */
    override fun setPos(galleryPos: Gallery, position: Int) {
        Log.e("POSITION", "POS: $position")
        this.galleryPos = galleryPos

    }

    private fun downloadImageAndSave(gallery: Gallery) {
        Toast.makeText(context, "Iniciando descarga", Toast.LENGTH_LONG).show()


        // With PagerSnapHelper at rest, child 0 is the image filling the slider. Example: after
        // two flings forward, child 0 sits at adapter position 2 and galleryImages[2] supplies the
        // name.
        val firstVisibleItem =
            requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
                .getChildAt(0);

        //first visible child is:
        val currentItemPosition =
            requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
                .getChildAdapterPosition(firstVisibleItem);

        //last visible child is:
        val lastVisibleItem =
            requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
                .getChildAt(requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView).childCount - 1);
        // The last child's position is only printed; when a single image fills the slider it
        // equals currentItemPosition.
        val lastItemPosition =
            requireView().findViewById<RecyclerView>(R.id.galleryZoomSliderRecyclerView)
                .getChildAdapterPosition(lastVisibleItem);

        println("first visible child is: $currentItemPosition")
        println("last visible child is: $lastItemPosition")


        // Indexing by adapter position works because this list is the one the adapter shows.
        val image = galleryImages[currentItemPosition]

        val name = image.name
        Log.e("POSITION", "P: $name")


        // The image name becomes the query value appended to the endpoint and, later, the display
        // name of the saved file.
        startDownloading(endpointService = "gallery/get?imageName=", fileName = name)

    }

    private fun startDownloading(endpointService: String, fileName: String = "") {


        val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)

        // The full address is built by plain concatenation: the base, then endpointService, then
        // fileName.
        val call = apiInterface!!.downloadFileByUrl("https://magazine-portal.example/api/" + endpointService + fileName)
        call.enqueue(object: Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only a successful status leads to writing to disk; any other status shows the
                // error toast without reading the body.
                if (response.isSuccessful()) {
                    // Write the image on a background thread
                    object : AsyncTask<Void?, Void?, Void?>() {
                        override fun doInBackground(vararg voids: Void?): Void? {
                            // Runs off the main thread. The result's toast is posted back to the
                            // UI thread.
                            val writtenToDisk = writeResponseBodyToDisk(
                                context,
                                response.body(),
                                fileName
                            )
                            // writeResponseBodyToDisk also returns true for a null body, so that
                            // case shows the success toast too.
                            if (writtenToDisk) {
                                activity?.runOnUiThread(object: Runnable {
                                    override fun run() {
                                        Toast.makeText(
                                            context,
                                            "Descarga Exitosa ubicación carpeta Fotos del télefono",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                })
                            } else activity?.runOnUiThread {
                                Toast.makeText(context, "Error al descargar", Toast.LENGTH_LONG).show()
                            }
                            return null
                        }
                    }.execute()
                } else {
                    Log.e("EROR", "ER 07")

                    activity?.runOnUiThread(object: Runnable {
                        override fun run() {
                            Toast.makeText(
                                context,
                                "Error al descargar",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                }
            }
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                // Shown unless the fragment has been detached meanwhile.
                context?.let { Toast.makeText(it, t.message.toString(), Toast.LENGTH_SHORT).show() }
            }
        })
    }
    /**
     * Inserts a MediaStore image row named filename under Pictures/Refam, then copies the body
     * into it in 4096-byte chunks. Returns false when no row can be made, or on IOException, which
     * also removes the row. A null body returns true with nothing written.
     */
    internal fun writeResponseBodyToDisk(context:Context?, body: ResponseBody?, filename: String) : Boolean {
        // The outer try catches IOExceptions thrown by the close calls in the inner finally, so
        // those also end as false.
        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var imageUri: Uri? = null
            try {
                val fileReader = ByteArray(4096)
                // OkHttp reports -1 when the length is unknown; fileSize and fileSizeDownloaded
                // are used only for logging.
                val fileSize = body?.contentLength()
                var fileSizeDownloaded: Long = 0
                body?.let {
                    Log.e("Error", "FileSize: $fileSize")
                    // Uses the activity's resolver, so a detached fragment gets null here and the
                    // check below returns false.
                    val resolver: ContentResolver? = activity?.getContentResolver()
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                        // Places the file in the shared Pictures collection under a Refam folder.
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+"/Refam")
                    }
                    imageUri = resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    // Without a row (or a resolver) there is nowhere to write, so the save fails.
                    if(imageUri == null) return false
                    outputStream = resolver?.openOutputStream(imageUri);
                    inputStream = it.byteStream()
                    // Copies until read returns -1, and each pass writes only the bytes read.
                    // Example: 10000 bytes arrive as 4096, 4096 and 1808.
                    while (true) {
                        val read = inputStream.read(fileReader)
                        if (read == -1) {
                            if (imageUri != null) {
                                // Applies the same name, type and path again once all the bytes
                                // are in.
                                resolver?.update(imageUri, contentValues, null, null)
                            }
                            break
                        }

                        if(outputStream != null){
                            outputStream.write(fileReader, 0, read)
                        }

                        fileSizeDownloaded += read.toLong()
                        Log.d("TAG", "file download: $fileSizeDownloaded of $fileSize")
                    }
                    if(outputStream != null){
                        outputStream.flush()
                    }
                }
                // Reached both after a full copy and when body was null.
                return true

            } catch (e: IOException) {
                Log.e("Error", "E: " + e.message)
                // Removes the partial row so a broken image does not stay in the collection.
                imageUri?.let { activity?.contentResolver?.delete(it, null, null) }
                return false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

}
