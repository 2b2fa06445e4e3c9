/*
 * Shows the benefit coupons fetched from the API in a vertical list and saves a tapped coupon's
 * image to the phone's pictures. After the view is created, getAllCupons asks the API for the list
 * while the host shows progress, and setRecyclerCupons binds the result to an adapter that reports
 * taps back through selectCupon. A tap starts startDownloading, whose Retrofit callback hands the
 * response body to a background AsyncTask. That task writes the image through MediaStore from
 * Android Q on, or straight into the public pictures folder before that, then toasts the outcome
 * on the UI thread. The host, reached through magazineActivityListener, owns the progress
 * indicator and the way back home.
 */
package com.galvarex.refam.benefits

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R
import com.galvarex.refam.benefits.dummy.BenefitCuponAdapter
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.model.ArrayBenefitCupon
import com.galvarex.refam.model.BenefitCupon
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.UnsafeOkHttpClient
import com.galvarex.refam.network.errorJson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Acts as its own click listener for the close button and as the CuponItemListener the adapter
 * calls, so both kinds of taps end in this class's methods.
 */
class BenefitCuponFragment : Fragment(), View.OnClickListener, CuponItemListener {

    private var columnCount = 1

    /**
     * Set either by newInstance before the fragment is added or from the host activity in
     * onCreate; progress and navigation all go through it, so any use before one of them runs
     * throws.
     */
    private lateinit var magazineActivityListener: MagazineActivityListener

    /**
     * Null until onCreateView finds it in the inflated layout; setRecyclerCupons reaches it with a
     * safe call.
     */
    var benefitsCuponsRecyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
        // A fragment the system recreates has no listener from newInstance: its host is the one.
        if (!::magazineActivityListener.isInitialized)
            // The cast throws ClassCastException when the host activity does not implement
            // MagazineActivityListener.
            magazineActivityListener = activity as MagazineActivityListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_content_benefits_cupons, container, false)
        benefitsCuponsRecyclerView = view.findViewById(R.id.benefitsCuponsRecyclerView)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls need the created view, and getAllCupons needs the listener set by onCreate
        // or newInstance.
        getAllCupons()
        setListeners()
    }

    private fun setRecyclerCupons(arrayBenefitCupon: ArrayList<BenefitCupon>) {
        // The adapter is null when the fragment is no longer attached, which leaves the list
        // without an adapter.
        val benefitCuponAdapter = context?.let { BenefitCuponAdapter(arrayBenefitCupon, this, it) }

        benefitsCuponsRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = benefitCuponAdapter
        }
    }

    private fun setListeners() {
        // requireView throws if called before onCreateView has returned a view, which is why
        // onViewCreated makes this call.
        requireView().findViewById<View>(R.id.closeBtnGalleryCardView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) return

        when(v) {
            // The branch matches by identity: the clicked view must be the same object
            // findViewById returns for the close button, so any other view falls through and
            // nothing happens.
            requireView().findViewById<View>(R.id.closeBtnGalleryCardView) -> {
                closeFragment()
            }
        }
    }

    private fun closeFragment() {
        magazineActivityListener.gotoHome()
    }




    companion object {
        /**
         * Key under which newInstance stores the column count and onCreate reads it back.
         */
        const val ARG_COLUMN_COUNT = "column-count"
        @JvmStatic
        fun newInstance(columnCount: Int, magazineActivityListener: MagazineActivityListener) =
            BenefitCuponFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                // newInstance assigns the listener. It is not kept in the arguments, so a
                // fragment the system recreates takes its host activity in onCreate.
                this.magazineActivityListener = magazineActivityListener
            }
    }

    override fun selectCupon(benefitCupon: BenefitCupon, position: Int) {
        Timber.tag("LOG_TAG").w("%s | %s ", benefitCupon.description, benefitCupon.cuponImage)

        // The endpoint path and the image name are joined onto the base URL, so cuponImage becomes
        // the cuponName query value, e.g. "promo.jpg" gives .../cupons/get?cuponName=promo.jpg.
        startDownloading("cupons/get?cuponName=", benefitCupon.cuponImage)
    }

    @SuppressLint("StaticFieldLeak")
    private fun startDownloading(endpointService: String, fileName: String="") {

        Toast.makeText(context,"Iniciando descarga",Toast.LENGTH_LONG).show()

        // The cast throws if ApiClient.client is null, since the safe call then yields null.
        val apiInterface: ApiInterface =
            ApiClient.client?.create(ApiInterface::class.java) as ApiInterface

        val call = apiInterface.downloadFileByUrl("https://benefits.example/api/"+endpointService+fileName)

        // Retrofit delivers these callbacks on the main thread on Android, so the body is written
        // in the AsyncTask below rather than here.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {

                    // The task keeps a reference to the fragment until it finishes, which the
                    // StaticFieldLeak suppression on startDownloading silences; it reads response
                    // from the enclosing callback.
                    object : AsyncTask<Void?, Void?, Void?>() {
                        override fun doInBackground(vararg p0: Void?): Void? {

                            // Below Android Q the file is written directly; from Q on it goes through MediaStore
                            val res = if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                                // Both writers return false instead of throwing on IOException, so
                                // res alone picks the toast.
                                writeResponseBodyToDiskN(context, response.body(), fileName)
                            }else {
                                writeResponseBodyToDisk(
                                    context,
                                    response.body(),
                                    fileName
                                )
                            }


                            if(res){

                                // doInBackground runs off the UI thread, so toasts are posted
                                // through the activity; once the fragment has lost its activity no
                                // toast is shown.
                                activity?.runOnUiThread(object :Runnable{
                                    override fun run() {
                                        Toast.makeText(context,"Descarga Exitosa ubicación carpeta Fotos del télefono",Toast.LENGTH_LONG).show()
                                    }
                                }
                                )

                            }else{

                                activity?.runOnUiThread(object :Runnable{
                                    override fun run() {
                                        Toast.makeText(context,"Error al descargar",Toast.LENGTH_LONG).show()
                                    }
                                }
                                )

                            }

                            return null
                        }
                    }.execute()

                } else {
                    Log.e("EROR", "ER 07")

                    activity?.runOnUiThread(object :Runnable{
                        override fun run() {
                            Toast.makeText(context,"Error al descargar",Toast.LENGTH_LONG).show()
                        }
                    }
                    )

                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                // onFailure also runs on the main thread, so the toast is shown directly, unless the
                // fragment has been detached meanwhile.
                context?.let { Toast.makeText(it, t.message.toString(), Toast.LENGTH_SHORT).show() }
            }
        })
    }


    /**
     * Saves the body as a new JPEG in the shared images collection under Pictures/Refam, named
     * Cupon_ plus the current time, so the filename argument does not shape the stored name.
     */
    internal fun writeResponseBodyToDisk(context: Context?, body: ResponseBody?, filename: String): Boolean {
        return try {
            if(body == null ) return false


            val fileSize: Long = body.contentLength()
            Log.e("Error", "FileSize: $fileSize")


            // When the fragment has no activity the resolver is null, insert yields null and the
            // method returns false before writing anything.
            val resolver = activity?.contentResolver
            val relativeLocation = Environment.DIRECTORY_PICTURES + File.separator+"Refam"
            val currentTime = SimpleDateFormat("ddMyyyyhhmmss").format(Date())
            val filenameExtesion = "Cupon_$currentTime.jpg"

            val contentValues = ContentValues()

            contentValues.apply {
                put(MediaStore.Images.Media.DISPLAY_NAME,filenameExtesion)
                put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg")
                // RELATIVE_PATH exists only from Android Q, which is why startDownloading routes
                // only Q and later here.
                put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation)
            }
            val collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            var fOutputStream: OutputStream?
            var uri = resolver?.insert(collection, contentValues)

            if(uri==null){
                return false
            }

            Log.e("Error", "PATH: $uri")

            fOutputStream=resolver?.openOutputStream(uri)!!

            val inputStream = body.byteStream()
            // use closes both streams even when copyTo throws; an IOException then lands in the
            // catch below and the result is false.
            fOutputStream.use { outputStream ->
                inputStream.use { it.copyTo(outputStream) }
            }
            true
        } catch (e: IOException) {
            Log.e("ERROR XCXC", "E: " + e.message)
            false
        }
    }



    /**
     * This reads this.context, not the context parameter. When the fragment is detached, nothing is
     * written and the result is false.
     */
    internal fun writeResponseBodyToDiskN(context: Context?, body: ResponseBody?, filename: String): Boolean {

       try {

            val dirs = this.context?.let { ContextCompat.getExternalFilesDirs(it, null) }
                ?: return false

            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(picturesDir.absolutePath+ File.separator+ filename)
            // Rejects names that leave the folder, such as "../x.jpg", before any file is opened.
            if (!isInsideDirectory(picturesDir, file)) {
                return false
            }
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Copies in 4096-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                val fileReader = ByteArray(4096)

                val fileSize = body?.contentLength()
                var fileSizeDownloaded: Long = 0

                if (body != null) {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)

                    while (true) {
                        val read = inputStream.read(fileReader)

                        if (read == -1) {
                            break
                        }

                        outputStream.write(fileReader, 0, read)

                        // Running total for the progress log, shown against fileSize, which is -1
                        // when the server sent no length.
                        fileSizeDownloaded = fileSizeDownloaded+read.toLong()

                        Log.d("TAG", "file download: $fileSizeDownloaded of $fileSize")
                    }

                    outputStream.flush()
                }
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Both streams are closed whether the copy succeeded or threw; an IOException from
                // close escapes to the outer catch and turns into false.
                inputStream?.close()

                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Hands the download to the system DownloadManager instead of Retrofit, saving into the public
     * directoryToSave under fileName with a notification when it completes.
     */
    private fun downloadFileAndSave(endpointService:String, fileName: String="", directoryToSave: String = Environment.DIRECTORY_PICTURES, mimeType: String = "image/jpeg" ) {

        Toast.makeText(context,"Iniciando descarga",Toast.LENGTH_LONG).show()
        Log.d("urlonBindViewHolder",  "" + fileName);
        Log.d("urlonBindViewHolder",  "https://benefits.example/api/"+endpointService+fileName);
        val url = "https://benefits.example/api/"+endpointService+fileName
        // The doubled separator this join produces is removed by canonicalPath inside
        // isInsideDirectory.
        val root = Environment.getExternalStoragePublicDirectory(directoryToSave).absolutePath.toString() + "/"
        if (!isInsideDirectory(File(root), File(root + File.separator + fileName))) {
            Toast.makeText(context,"Error al descargar",Toast.LENGTH_LONG).show()
            return
        }

        var file1 = File(root)
        if (!file1.exists()) {
            file1.mkdir() //then dir has created for first time.
            Timber.tag("LOG_TAG").d("dir created for first time")
        }
        val client = UnsafeOkHttpClient.unsafeOkHttpClient.build()
        val downloadManager =Objects.requireNonNull(
            requireContext().getSystemService(Context.DOWNLOAD_SERVICE)) as DownloadManager
        val uri = Uri.parse(url)

        val request = DownloadManager.Request(uri)

        request.apply  {

            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(fileName)
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(directoryToSave, File.separator+ fileName)
        }

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE)
        downloadManager.enqueue(request)
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a separator to the
     * base so a sibling like /sdcard/PicturesX is not inside /sdcard/Pictures;
     * /sdcard/Pictures/../a.jpg resolves to /sdcard/a.jpg and gives false. An IOException counts
     * as outside.
     */
    private fun isInsideDirectory(base: File, target: File): Boolean {
        return try {
            target.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * showProgress runs before the call is queued and each callback hides it, so the indicator
     * clears on success, error status and network failure alike.
     */
    fun getAllCupons() {
        val apiInterface = ApiClient.client?.create(ApiInterface::class.java) as ApiInterface


        val callGetAllCupons: Call<ArrayBenefitCupon?> = apiInterface.getAllBenefitCupons()

        magazineActivityListener.showProgress()
        callGetAllCupons.enqueue(object : Callback<ArrayBenefitCupon?> {
            override fun onResponse(
                call: Call<ArrayBenefitCupon?>,
                response: Response<ArrayBenefitCupon?>
            ) {
                magazineActivityListener.hideProgress()
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    // A missing body or null list leaves the screen as it was; an empty list still
                    // installs an adapter with no rows.
                    if (response.body()?.benefitCupons != null ) {
                        response.body()?.benefitCupons?.let {
                            setRecyclerCupons(it)
                        }
                    }
                } else {
                    // The error body's "message" is logged; a body without one (a gateway's page,
                    // say) logs "Error de Conexión".
                    val json = response.errorBody().errorJson()
                    val message = json.optString("message", "Error de Conexión")
                    Timber.tag("message").w(message)
                }
            }

            // Network or parsing failures are only printed; the user sees no message.
            override fun onFailure(call: Call<ArrayBenefitCupon?>, t: Throwable) {
                t.printStackTrace()
                magazineActivityListener.hideProgress()
            }
        })
    }


}
