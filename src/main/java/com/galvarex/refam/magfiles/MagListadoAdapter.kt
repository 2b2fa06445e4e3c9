/*
 * Shows each magazine as a card with delete, download and expand buttons, plus a nested list of
 * that magazine's media rows read through DatabaseHandler. Downloading walks the media list one
 * index at a time: descargaMedia skips rows whose statusdb is 1 and passes the rest to
 * descargaMediaOrdenado. That method enqueues a Retrofit request, writes the body to external
 * storage on an AsyncTask, updates the row, then calls descargaMedia with the next index. Past the
 * last index, terminoDescarga runs on the UI thread. The fragment frag receives progress text and
 * reload requests at each stage.
 */
package com.galvarex.refam.magfiles

import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.MedModelClass
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.utils.DatabaseHandler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MagListadoAdapter(
    magList: MutableList<MagModelClass>,
    activity: FragmentActivity?,
    val context: Context,
    private  val frag: MagFilesFragment) :
    RecyclerView.Adapter<MagListadoAdapter.ViewHolder>() {

    private val magazinesList = magList
    /**
     * The force-unwrap throws at construction if no activity is passed; the field is needed later
     * so background download steps can post work through runOnUiThread.
     */
    val activity: FragmentActivity = activity!!


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /*
        * creando variable LayoutInflater que será utilizada
        * para agregar diseño a vista
        */
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_mag, parent, false)
        return ViewHolder(v)
    }


    override fun getItemCount(): Int {
        return magazinesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = magazinesList[position]

        /*
        *item mag contenedor
        * */
        holder.nombrerevistaTx.text = item.name
        Log.e("ID Eliminar", "ID; "+item.id)
        // Each card's click listeners capture the item bound at this position, so rebinding a
        // recycled holder replaces them with the new magazine's id.
        holder.deleteAll.setOnClickListener{
            Log.e("ID Eliminar", "IDZZZ; "+item.id)
            showDelete(item.id)
        }

        // The progress indicator is shown before the first request; the download chain then
        // reports through setTextProgress and ends in terminoDescarga.
        holder.downloadAll.setOnClickListener{
            Log.e("ID Eliminar", "IDZZZ; "+item.id)
            frag.showProgress()
            insertaMedias(item.id)
        }

        holder.openAll.setOnClickListener{
            // Toggles the lower panel, and the icon follows the state: bottoma while collapsed,
            // upa while expanded.
            if(holder.abajo.visibility == View.VISIBLE){
                holder.abajo.visibility = View.GONE
                holder.openAll.setImageResource(R.drawable.bottoma)
            }else{
                holder.abajo.visibility = View.VISIBLE
                holder.openAll.setImageResource(R.drawable.upa)
            }
        }

        /*
        *item media contenedor
        * */

        val medias = DatabaseHandler(context).getMediaMag(item.id)
        // A fresh database query and a new nested adapter are created on every bind, so the media
        // list reflects the database at the moment the card is bound.
        val mediaAdapter = MediosListadoAdapter(medias, activity, context, frag)
        holder.mediaMagRv.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = mediaAdapter
        }

    }



    /**
     * Looks up the card's views once per inflated layout, so binding only sets values and
     * listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /*
     * elementos de la tarjeta
     * */
        var nombrerevistaTx: TextView
        var deleteAll: ImageView
        var downloadAll: ImageView
        var openAll: ImageView
        var arriba: RelativeLayout
        var abajo: RelativeLayout
        var mediaMagRv: RecyclerView
        init {
            nombrerevistaTx = itemView.findViewById(R.id.nombrerevistaTx)
            deleteAll = itemView.findViewById(R.id.deleteAll)
            downloadAll = itemView.findViewById(R.id.downloadAll)
            openAll = itemView.findViewById(R.id.openAll)
            arriba = itemView.findViewById(R.id.arriba)
            abajo = itemView.findViewById(R.id.abajo)
            mediaMagRv = itemView.findViewById(R.id.mediaMagRv)
        }
    }


    /**
     * Nothing is removed until the user confirms, and the dialog cannot be dismissed by tapping
     * outside it.
     */
    private fun showDelete(idMag: Int){
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Borrar Archivos")
            .setMessage("¿Estás seguro que quieres borrar los archivos de las revistas?")
            .setCancelable(false)
            .setPositiveButton("Aceptar"
            ) { dialog, id ->

                var path_files = ContextCompat.getExternalFilesDirs(context, null)?.get(0)
                // The folder is built under the first external files directory, for example
                // <dir>/Android/.Refam/Revista/5 for magazine 5. writeResponseBodyToDisk saves
                // into the same root, so deleting it removes every downloaded file of that
                // magazine.
                val auxPath = File(path_files.toString()+"/Android/.Refam/Revista/$idMag")
                Log.e("PATH", "PATHZZXX; "+auxPath.toString())
                if(auxPath.exists()){
                    Log.e("EXISTE", "EDD")
                    auxPath.deleteRecursively()
                }

                val db = DatabaseHandler(context)
                // The magazine row is deleted first and its media rows next. The model carries
                // idMag, with the other fields filled with empty and zero values.
                db.deleteMagazine(
                    MagModelClass(idMag, "", 0, "")
                )

                db.deleteFromMedia(idMag)

                dialog.cancel()
                dialog.dismiss()
                // The adapter refresh is followed by fragReload, so the fragment can rebuild its
                // list from the updated database.
                notifyDataSetChanged()
                frag.fragReload()
                Toast.makeText(context, "Se borraron los archivos", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar"
            ) { dialog, id ->
                dialog.cancel()
            }
        val alert = dialogBuilder.create()
        alert.show()
    }



    /**
     * Reads the magazine's media rows anew from the database and starts the chain at index 0.
     */
    fun insertaMedias(magazineId: Int){
        val media_d = DatabaseHandler(context).getMediaMag(magazineId)
        Log.i("SIZE", "SIZE; "+media_d.size)
        descargaMedia(0 , magazineId, media_d)
    }

    // Recorre las medias en orden; las ya descargadas se saltan
    fun descargaMedia(indice: Int, idRev: Int, mediasDisponibles: MutableList<MedModelClass>){
            // Each call handles one index and recurses. For example, with statuses 1, 0, 1: index
            // 0 is skipped, index 1 is downloaded, and its callback calls index 2. Index 2 is
            // skipped, and index 3 equals size, so the final dialog is posted. Calls may arrive on
            // the main thread or on an AsyncTask thread, so the end step is posted with
            // runOnUiThread.
            if(indice < mediasDisponibles.size){
                Thread.sleep(10)
                val mmc = mediasDisponibles.get(indice)
                val nuevoIndice = indice + 1

                Log.e("OBJETO", "MEDIA")

                if(mmc.statusdb == 1){
                    Log.e("OBJETO", "MEDIA: EX "+mmc.status)
                    Log.e("OBJETO", "MEDIA: EX "+mmc.id)
                    descargaMedia(nuevoIndice, idRev, mediasDisponibles)
                }else{

                    Log.e("OBJETO", "MEDIA ZX: 77")
                    descargaMediaOrdenado(indice, idRev, mediasDisponibles)
                }

            }else{
                Log.e("OBJETO", "O: TERMINO ZZZSZZZ")
                activity.runOnUiThread {
                    terminoDescarga(idRev)
                }
            }
    }

    /**
     * Derives paths from the server path. For mmc.file "/medias/image/a/b.jpg", fileDescarga is
     * "b.jpg" and directory_dos is "/refam/media/a/b.jpg". red is "/refam/medias/image/a/", which
     * becomes red_dos "/refam/media/a/". The "/medias/" replacement runs before the "/image/" one.
     */
    private fun descargaMediaOrdenado(indice: Int, idRev: Int, mediasDisponibles: MutableList<MedModelClass>){
        val mmc = mediasDisponibles.get(indice)
        var fileDescarga =File(mmc.file).name
        var directory = "/refam"+mmc.file
        var directory_dos = directory.replace("/medias/", "/media/")
        directory_dos = directory_dos.replace("/image/", "/")
        directory_dos = directory_dos.replace("/video/", "/")
        var absolutePath =File(mmc.file).absolutePath

        var red = "/refam"+removeLastDirectoryPartOf(absolutePath)
        var red_dos = red.replace("/medias/", "/media/")
        red_dos = red_dos.replace("/image/", "/")
        red_dos = red_dos.replace("/video/", "/")

        val url_file = "https://media-server.example:3002${mmc.file}?token=TOKEN_PLACEHOLDER"
        // Only the part before the query string is logged.
        Log.e("URL", "ENPOINT U: " + url_file.substringBefore("?token="))


        val nuevoIndice = indice + 1
        // The label is 1-based: the index 1 of a 4-item list shows "Media 2 de 4" followed by the
        // file name on a new line.
        val total = mediasDisponibles.size.toString()
        val auxInde = nuevoIndice.toString()


        val message = "Media "+auxInde+" de "+total+" \n $fileDescarga"


        frag.setTextProgress(message)

        val apiService = ApiClient.getClient()?.create(ApiInterface::class.java) as ApiInterface


        Log.e("Descarga", "PASO 1")

        val call = apiService.downloadFileByUrl(url_file)
        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread, which is why the disk write is moved to an AsyncTask.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {

                    object : AsyncTask<Void?, Void?, Void?>() {
                        override fun doInBackground(vararg voids: Void?): Void? {
                            // The directory_dos and red_dos values computed above become the file
                            // path and the parent directory inside the magazine folder.
                            val writtenToDisk = writeResponseBodyToDisk(context, response.body(), fileDescarga, idRev, directory_dos, red_dos)
                            if(writtenToDisk){
                                activity.runOnUiThread {
                                    /*
                                  *Agregar a base de datos Medias por revistaID
                                  * */
                                    Log.e("Descarga"," Exitosa ubicación carpeta Fotos/Pictures del télefono")

                                    val db = DatabaseHandler(context)
                                    // The row keeps the server path the download URL is built from.
                                    val status = db.updateMedia(
                                        MedModelClass(
                                            mmc.id,
                                            idRev,
                                            mmc.article,
                                            mmc.file,
                                            3,
                                            true,
                                            1, ""

                                        ), mmc.id
                                    )
                                    if(status > -1){
                                        Log.e("SE ACTUALIZO", "LOG: $idRev DIRECTORY: $directory")
                                    }
                                }
                            }
                            // The chain continues to the next index whether or not the write
                            // succeeded; without this call the remaining media would never be
                            // requested.
                            descargaMedia(nuevoIndice, idRev, mediasDisponibles)
                            return null
                        }
                    }.execute()

                } else {
                    Log.e("EROR", "ER 07")

                    // On a non-successful HTTP status, the user is told, the row is rewritten with
                    // 0 in that argument, and the next index is processed.
                    activity.runOnUiThread {
                        Toast.makeText(context, "Error al descargar", Toast.LENGTH_LONG).show()

                        val db = DatabaseHandler(context)
                        val status = db.updateMedia(
                            MedModelClass(
                                mmc.id,
                                idRev,
                                mmc.article,
                                mmc.file,
                                3,
                                true,
                                0, ""

                            ), mmc.id
                        )
                        if(status > -1){
                            Log.e("SE ACTUALIZO", "LOG: $idRev DIRECTORY: $directory")
                        }

                        descargaMedia(nuevoIndice, idRev, mediasDisponibles)
                    }


                }
            }

            // On a transport failure, the row is left as it was, its message is shown, and the
            // chain still moves to the next index.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("EROR", "ER 99")
                t.printStackTrace()

                Toast.makeText(context, (t.message).toString(), Toast.LENGTH_SHORT).show()
                descargaMedia(nuevoIndice, idRev, mediasDisponibles)
            }
        })

    }


    /**
     * Continuing the example, the method creates .../Revista/5/refam/media/a/ and then writes
     * .../Revista/5/refam/media/a/b.jpg. The parent directory must exist before FileOutputStream
     * can open the file. It returns false on an IOException and true otherwise, including when
     * body is null and nothing is written.
     */
    internal fun writeResponseBodyToDisk(context: Context?, body: ResponseBody?, filename: String, idRev: Int, directory: String, red: String): Boolean {
        return try {
            var path_dirs = context?.let { ContextCompat.getExternalFilesDirs(it, null)?.get(0) }
            val path = "${path_dirs.toString()}/Android/.Refam/Revista/${idRev}$red"
            val path2 = "${path_dirs.toString()}/Android/.Refam/Revista/${idRev}$directory"
            val fileD = File(path)
            if(!fileD.exists()){
                fileD.mkdirs()
            }
            val fileRev = File(path2)
            Log.e(
                "++++++","++++++++++"
            )
            Log.e(
                "PATH",path
            )
            Log.e(
                "PATH",path2
            )


            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // The body is copied in 16 KiB chunks, so the whole file is never held in memory.
                val fileReader = ByteArray(16 * 1024)
                val fileSize = body?.contentLength()

                if (body != null) {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(fileRev)

                    while (true) {
                        val read = inputStream.read(fileReader)
                        // A read of -1 marks the end of the stream; any other count is written
                        // as-is, since a chunk may be partly filled.
                        if (read == -1) {
                            break
                        }
                        outputStream.write(fileReader, 0, read)
                    }

                    outputStream.flush()
                }
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Both streams are closed whether the copy finished or threw, and each is skipped
                // if it was never opened.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Remove the last path segment of a URL, keeping the trailing slash
     *
     * @param the_url the URL in String format
     * @return String of the directory containing the file
     */
    fun removeLastDirectoryPartOf(the_url: String): String {
        val the_director = StringBuilder(the_url)
        // For "a/b/c.jpg", the last slash is at 3, so deletion starts at 4 and leaves "a/b/". With
        // no slash, i equals the length, nothing is deleted, and the input comes back unchanged.
        var i = the_url.lastIndexOf('/')
        if (i == -1) {
            i = the_url.length
        } else {
            i++
        }

        return the_director.delete(i, the_url.length).toString()
    }


    /**
     * Reached only through runOnUiThread at the end of the chain. On accept, the fragment receives
     * the magazine id to check and show its files.
     */
    private fun terminoDescarga(idRev: Int){

        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Revisando descarga")
            .setMessage("Se terminó el proceso de descarga, se validará el estado de los archivos para determinar que estén completos.")
            .setCancelable(false)
            .setPositiveButton("Aceptar"
            ) { dialog, id ->

                dialog.cancel()
                dialog.dismiss()

                frag.hideAndShowVisualizer(idRev)
            }
        val alert = dialogBuilder.create()
        alert.show()
    }


}
