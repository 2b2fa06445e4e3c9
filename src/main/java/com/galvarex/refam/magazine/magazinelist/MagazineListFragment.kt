/*
 * Drives the home screen through MagazineListPresenter: onViewCreated sends the stored user id and
 * push token, and siguientePeticion asks for the main magazine, the latest list and the cartoons,
 * whose answers come back through the View callbacks. Opening a magazine goes to the hosting
 * MainListMagazineActivity, with the PDF address for pdf magazines or only the id for any other
 * type. The offline download is a chain of Retrofit callbacks, each created with the next index,
 * that walks the articles for html and then covers, then the two css/js files, then medias, and
 * ends in terminoDescarga. Every step reads the fields articles, medias, tituloRevista and
 * fechaRevista, so a second goToMagazineVisualizer started midway replaces them under the first
 * chain.
 */
package com.galvarex.refam.magazine.magazinelist

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.managers.SharePreference
import com.galvarex.refam.model.ArticleMagazine
import com.galvarex.refam.model.HtmlMedia
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.Magazine
import com.galvarex.refam.model.MagazinePrincipal
import com.galvarex.refam.model.MagazinesFound
import com.galvarex.refam.model.MedModelClass
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.registration.WebVisualizerActivity
import com.galvarex.refam.shared.UserSession
import com.galvarex.refam.utils.DatabaseHandler
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home: main magazine, latest magazines, sergeant cartoons and search by year and month. A non-pdf
 * magazine is downloaded for offline reading as a chain: html, covers, css/js, then media one by one.
 */
class MagazineListFragment : Fragment(), View.OnClickListener, MagazineListContract.View, MagazineItemListener {

    private var columnCount = 1
    /**
     * Set only by newInstance; showProgress and hideProgress go through it, so it must be set
     * before any presenter callback arrives.
     */
    lateinit var magazineActivityListener: MagazineActivityListener
    private lateinit var magazineListPresenter: MagazineListPresenter
    lateinit var databaseHandler: DatabaseHandler

    // Files the article html links, relative to the magazine folder
    val assetsCssJs = arrayOf("css/estilos.css", "js/funciones.js")

    /**
     * Magazines by id, filled from the latest list and by abrirRevista, so goToMagazineVisualizer
     * can find the title and update date; an id missing here gives an empty title and date.
     */
    private val revistas = HashMap<Int, Magazine>()
    /**
     * Null until principal() answers; a tap on the cover before then does nothing.
     */
    private var magazinePrincipal: MagazinePrincipal? = null
    /**
     * Replaced by each goToMagazineVisualizer answer; the download steps read articles and medias
     * by index.
     */
    private var articles = ArrayList<ArticleMagazine>()
    private var medias = ArrayList<MedModelClass>()
    private var tituloRevista = ""
    /**
     * The server's updatedAt for the magazine, compared as a string with the stored date and saved
     * with the magazine row.
     */
    private var fechaRevista = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
        databaseHandler = DatabaseHandler(requireContext())
        magazineListPresenter = MagazineListPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.magazine_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.searchMagazineNumberButton).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.principalImageView).setOnClickListener(this)
        val sharePreference = SharePreference(requireContext())
        magazineListPresenter.updateToken(
            sharePreference.readValue(UserSession.USER_ID, 0),
            sharePreference.readValue(UserSession.TOKEN_FIR, "")
        )
    }

    override fun onClick(v: View?) {
        // The clicked view is matched against each view looked up again; for views the when
        // comparison comes down to identity.
        when (v) {
            requireView().findViewById<Button>(R.id.searchMagazineNumberButton) -> searchByMonthAndYear()
            requireView().findViewById<ImageView>(R.id.principalImageView) -> magazinePrincipal?.let {
                // Copies the main magazine's fields into a Magazine so it opens exactly like a
                // list item.
                abrirRevista(Magazine(it.coverPage, it.createdAt, it.date, it.id, it.pdf, it.title, it.typeSrc, it.updatedAt))
            }
        }
    }

    private fun searchByMonthAndYear() {
        val anio = requireView().findViewById<EditText>(R.id.yearEditText).text.toString()
        val mes = requireView().findViewById<EditText>(R.id.monthEditText).text.toString()
        magazineListPresenter.buscarRevista(anio, mes)
    }

    private fun abrirRevista(magazine: Magazine) {
        // Recording it here lets a search result, which did not come from the latest list, still
        // give its title and date to the download.
        revistas[magazine.id] = magazine
        val mainListMagazineActivity = activity as MainListMagazineActivity
        // Only the exact type "pdf" takes the web reader; any other value takes the visualizer
        // path. The cast above throws if the host is another activity.
        if (magazine.typeSrc == "pdf")
            mainListMagazineActivity.goToMagazineWeb(magazine.id, magazine.pdf, magazine.title)
        else
            mainListMagazineActivity.goToMagazineVisualizer(magazine.id)
    }

    /**
     * PDF covers are a path appended to the site; other covers are named to a cover endpoint.
     * Spaces become %20, so "mayo 2020.png" stays one valid URL.
     */
    private fun urlPortada(typeSrc: String, coverPage: String): String {
        val url = when (typeSrc) {
            "pdf" -> "https://magazines.example$coverPage"
            else -> "https://magazines.example/portal/api/magazine/getCoverOfMagazine?imageName=$coverPage"
        }
        return url.replace(" ", "%20")
    }

    override fun showProgress() {
        magazineActivityListener.showProgress()
    }

    override fun hideProgress() {
        magazineActivityListener.hideProgress()
    }

    /**
     * Fires the three home requests together; their answers may come back in any order, each to
     * its own callback.
     */
    override fun siguientePeticion() {
        magazineListPresenter.getPrincipal()
        magazineListPresenter.getAllPdfMagazines()
        magazineListPresenter.getAllPdfSargento()
    }

    override fun magazinesFound(response: MagazinesFound) {
        // An answer can arrive after the view is gone; then it is dropped.
        val view = view ?: return
        // Stored by id so a later offline download finds this magazine's title and date.
        for (magazine in response.magazinesFound) revistas[magazine.id] = magazine
        view.findViewById<RecyclerView>(R.id.lastMagazinesRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = MagazineAdapter(response.magazinesFound, this@MagazineListFragment, context, this@MagazineListFragment)
        }
    }

    override fun sargentoFound(response: List<Magazine>) {
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.sargentoRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = MagazineCartoonAdapter(response, this@MagazineListFragment, context)
        }
    }

    override fun principal(response: MagazinePrincipal) {
        val view = view ?: return
        // Kept so a tap on the cover can open it.
        magazinePrincipal = response
        view.findViewById<TextView>(R.id.principalTitleTextView).text = response.title
        Glide.with(this)
            .load(Uri.parse(urlPortada(response.typeSrc, response.coverPage)))
            .fitCenter()
            .into(view.findViewById<ImageView>(R.id.principalImageView))
    }

    override fun respuestaBusqueda(response: Magazine) {
        abrirRevista(response)
    }

    override fun handleGenericError(res: String) {
        context?.let { Toasty.error(it, res).show() }
    }

    override fun onResponseFailure(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun errorBusqueda(error: String) {
        context?.let { Toasty.error(it, error).show() }
    }

    override fun errorPrincipal(res: String) {
        context?.let { Toasty.error(it, res).show() }
    }

    override fun selectMagazine(pdfName: String, position: Int) {
        Log.e("selectMagazine", "$pdfName $position")
    }

    /**
     * The !! throws if ApiClient.client is null; unlike getClient, this does not rebuild it.
     */
    private fun apiService(): ApiInterface = ApiClient.client!!.create(ApiInterface::class.java)

    /**
     * Asks the server for the magazine's pages and media. A stored magazine that is whole and not
     * older than the server's opens from disk; otherwise the download chain starts.
     */
    fun goToMagazineVisualizer(idVisualizar: Int) {
        val revista = revistas[idVisualizar]
        tituloRevista = revista?.title ?: ""
        fechaRevista = revista?.updatedAt ?: ""
        showProgress()
        apiService().getMagazineMedia(idVisualizar).enqueue(object : Callback<HtmlMedia> {
            override fun onResponse(call: Call<HtmlMedia>, response: Response<HtmlMedia>) {
                val body = response.body()
                // An error status or a missing body ends the flow here with the progress hidden.
                if (!response.isSuccessful || body == null) {
                    hideProgress()
                    errorPrincipal("Error al descargar la revista")
                    return
                }
                articles = body.magazines.pages
                medias = body.magazines.medias
                val guardada = databaseHandler.getMagById(idVisualizar)
                // Not saved: full download from the html step. Saved with an older date: the same
                // full download as an update, which also fetches css/js from the server. Saved and
                // whole: missing covers are fetched in the background and the viewer opens at
                // once. Otherwise only media not yet done are fetched.
                when {
                    guardada == null -> descargaHtml(0, idVisualizar, false)
                    // Dates compare as strings, so this holds only when both use the same sortable
                    // format, e.g. "2020-05-01" < "2020-06-01" is true.
                    guardada.dateF < fechaRevista -> descargaHtml(0, idVisualizar, true)
                    revistaCompleta(idVisualizar) -> {
                        hideProgress()
                        for (article in articles) {
                            // A cover is fetched only if its file is missing; these requests do
                            // not hold up the viewer.
                            if (!File(rutaRevista(idVisualizar) + "/cover_" + article.getId() + ".png").exists())
                                startDownloading(article, idVisualizar)
                        }
                        abrirVisualizador(idVisualizar)
                    }
                    else -> descargaMedia(0, idVisualizar, true)
                }
            }

            override fun onFailure(call: Call<HtmlMedia>, t: Throwable) {
                t.printStackTrace()
                hideProgress()
                errorPrincipal("Error al conectar con el servidor")
            }
        })
    }

    /**
     * A single cover fetch saved as cover_<id>.png; it is not part of the download chain.
     */
    private fun startDownloading(article: ArticleMagazine, idRev: Int) {
        val url = ("https://magazine.example" + article.getCoverPage()).replace(" ", "%20")
        apiService().downloadFileByUrl(url)
            .enqueue(StartDownloadingCoverCallback(this, "cover_" + article.getId() + ".png", idRev))
    }

    /**
     * Step one of the chain, one html file per call; the callback is handed indice + 1, and once
     * indice reaches articles.size the chain moves to covers. With 3 articles: html 0, 1, 2, then
     * descargaCover(0).
     */
    fun descargaHtml(indice: Int, idRev: Int, fromUpdate: Boolean) {
        if (indice < articles.size) {
            // File(htmlFile).name keeps only the last segment, so /a/b/art1.html is saved as
            // art1.html, the name WebVisualizerPagerAdapter loads.
            val htmlFile = articles[indice].getHtmlFile() ?: ""
            val url = ("https://magazine.example$htmlFile").replace(" ", "%20")
            apiService().downloadFileByUrl(url)
                .enqueue(HtmlDownloadCallback(this, File(htmlFile).name, idRev, indice + 1, fromUpdate))
        } else {
            descargaCover(0, idRev, fromUpdate)
        }
    }

    /**
     * Step two: covers saved as cover_<id>.png, the same name goToMagazineVisualizer checks for;
     * after the last article the css/js step starts.
     */
    fun descargaCover(indice: Int, idRev: Int, fromUpdate: Boolean) {
        if (indice < articles.size) {
            val article = articles[indice]
            val url = ("https://magazine.example" + article.getCoverPage()).replace(" ", "%20")
            apiService().downloadFileByUrl(url)
                .enqueue(CoverDownloadCallback(this, "cover_" + article.getId() + ".png", idRev, indice + 1, fromUpdate))
        } else {
            descargaCss(0, idRev, fromUpdate)
        }
    }

    /**
     * First download: copied from the app's assets. Update: downloaded from the server.
     */
    fun descargaCss(indice: Int, idRev: Int, fromUpdate: Boolean) {
        // assetsCssJs has two entries, so this step runs twice before media.
        if (indice < assetsCssJs.size) {
            if (fromUpdate) {
                val asset = assetsCssJs[indice]
                // Each asset keeps its folder: css/estilos.css is written to /css/estilos.css,
                // with /css/ created first.
                val url = "https://magazine.example/app/files/revista/$asset"
                apiService().downloadFileByUrl(url).enqueue(
                    CssDownloadCallback(this, File(asset).name, idRev, "/$asset",
                        "/" + File(asset).parent + "/", indice + 1, fromUpdate)
                )
            } else {
                CopyAssetsTask(this, indice, idRev).execute()
            }
        } else {
            // Media always starts with faltantes false here, so after a full or update download
            // every media is fetched again.
            descargaMedia(0, idRev, false)
        }
    }

    /**
     * faltantes: only media not yet stored as downloaded are fetched.
     */
    fun descargaMedia(indice: Int, idRev: Int, faltantes: Boolean) {
        if (indice < medias.size) {
            val mmc = medias[indice]
            // Skipped when any stored row for this media id has statusdb 1; the recursion moves on
            // without a network call.
            if (faltantes && databaseHandler.getMedia(mmc.id).any { it.statusdb == 1 }) {
                descargaMedia(indice + 1, idRev, faltantes)
            } else {
                descargaMediaOrdenado(indice, idRev, faltantes)
            }
        } else {
            // Reached once the index passes the last media, or at once when there are no media; if
            // the fragment is detached, terminoDescarga never runs.
            activity?.runOnUiThread { terminoDescarga(idRev) }
        }
    }

    private fun descargaMediaOrdenado(indice: Int, idRev: Int, faltantes: Boolean) {
        val mmc = medias[indice]
        // Same layout as MagListadoAdapter: /medias/image/a.jpg is written to /refam/media/a.jpg
        val directoryDos = ("/refam" + mmc.file).replace("/medias/", "/media/")
            .replace("/image/", "/").replace("/video/", "/")
        // The folder part with its trailing slash, e.g. /refam/media/, created before the file is
        // written.
        val redDos = directoryDos.substringBeforeLast('/') + "/"
        val fileName = File(mmc.file).name
        val nuevoIndice = indice + 1

        val url = "https://media-server.example:3002${mmc.file}?token=TOKEN_PLACEHOLDER"
        // mediaExist is evaluated when the request is made, not when it answers.
        apiService().downloadFileByUrl(url).enqueue(
            DescargaMediaOrdenadoCallback(this, fileName, idRev, directoryDos, redDos,
                databaseHandler.mediaExist(mmc.id), mmc, mmc.file, nuevoIndice, faltantes)
        )
    }

    /**
     * Whole means at least as many stored rows as the server lists media and every stored row at
     * statusdb 1. With 5 media and 5 rows, one of them 0, the result is false; with no media and
     * no rows it is true.
     */
    private fun revistaCompleta(idRev: Int): Boolean {
        val guardadas = databaseHandler.getMediaMag(idRev)
        return guardadas.size >= medias.size && guardadas.all { it.statusdb == 1 }
    }

    /**
     * Saves the magazine with complete flag 1 or 0 and the server date, so the next visit compares
     * against this date.
     */
    private fun terminoDescarga(idRev: Int) {
        hideProgress()
        val completa = revistaCompleta(idRev)
        val revista = MagModelClass(idRev, tituloRevista, if (completa) 1 else 0, fechaRevista)
        if (databaseHandler.magazineExist(idRev)) {
            databaseHandler.updateMagazine(revista)
        } else {
            databaseHandler.addMagazine(revista)
        }
        if (completa) {
            abrirVisualizador(idRev)
        } else {
            // The dialog cannot be dismissed without its button, and an incomplete magazine is not
            // opened.
            AlertDialog.Builder(context)
                .setTitle("Revista incompleta")
                .setMessage("Para continuar se debe descargar la revista completa, revisar medias no descargadas")
                .setCancelable(false)
                .setPositiveButton("Aceptar", AlertaRevistaIncompletaListener)
                .show()
        }
    }

    private fun abrirVisualizador(idRev: Int) {
        val webVisualizerIntent = Intent(activity, WebVisualizerActivity::class.java)
        webVisualizerIntent.putExtra("idMagazine", idRev)
        // The articles go as parcelables, so the viewer builds its pages from the same list that
        // was downloaded.
        webVisualizerIntent.putParcelableArrayListExtra("articles", articles)
        startActivity(webVisualizerIntent)
    }

    private fun rutaRevista(idRev: Int): String {
        // The first external files dir; the path nests Android/.Refam/Revista/<id> inside it, the
        // same folder writeResponseBodyToDisk and WebVisualizerPagerAdapter build.
        val pathDirs = ContextCompat.getExternalFilesDirs(requireContext(), null)[0]
        return "$pathDirs/Android/.Refam/Revista/$idRev"
    }

    /**
     * Copies one asset (a file, or a folder with its files) into the magazine folder.
     */
    fun copyFileOrDir(asset: String, indice: Int, idRev: Int): Boolean {
        val context = context ?: return false
        return try {
            // AssetManager.list gives the children of a folder and an empty array for a file,
            // which is how the two cases split.
            val hijos = context.assets.list(asset)
            if (hijos.isNullOrEmpty()) {
                val destino = File(rutaRevista(idRev) + "/" + asset)
                destino.parentFile?.mkdirs()
                context.assets.open(asset).use { input ->
                    FileOutputStream(destino).use { input.copyTo(it) }
                }
                true
            } else {
                // all stops at the first child that fails, so the later children are left uncopied
                // and false is returned.
                hijos.all { copyFileOrDir("$asset/$it", indice, idRev) }
            }
        } catch (e: IOException) {
            // IO errors are logged and reported as false rather than thrown.
            Log.e("copyFileOrDir", "E: " + e.message)
            false
        }
    }

    fun writeResponseBodyToCover(context: Context?, body: ResponseBody?, fileName: String, idRev: Int): Boolean {
        // Covers sit directly in the magazine folder: directory /cover_5.png with folder /.
        return writeResponseBodyToDisk(context, body, fileName, idRev, "/$fileName", "/")
    }

    /**
     * Writes body to <external files>/Android/.Refam/Revista/<idRev><directory>, creating the
     * folder <idRev><red> first.
     */
    fun writeResponseBodyToDisk(context: Context?, body: ResponseBody?, fileName: String, idRev: Int, directory: String, red: String): Boolean {
        // Without a context or a body nothing is written and the result is false.
        if (context == null || body == null) return false
        val pathDirs = ContextCompat.getExternalFilesDirs(context, null)[0]
        // Folder <idRev><red>; for media, red such as /refam/media/ nests folders inside the
        // magazine folder.
        val fileD = File("$pathDirs/Android/.Refam/Revista/$idRev$red")
        if (!fileD.exists()) {
            fileD.mkdirs()
        }
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        return try {
            inputStream = body.byteStream()
            // The target path comes from directory, not fileName; fileName is only logged.
            outputStream = FileOutputStream(File("$pathDirs/Android/.Refam/Revista/$idRev$directory"))
            inputStream.copyTo(outputStream)
            outputStream.flush()
            Log.e("PATH", "$fileName -> $directory")
            true
        } catch (e: IOException) {
            false
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * The listener is set on the instance, not in the arguments, so it is not restored when
         * the system re-creates the fragment.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, magazineActivityListener: MagazineActivityListener) =
            MagazineListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
                this.magazineActivityListener = magazineActivityListener
            }
    }
}
