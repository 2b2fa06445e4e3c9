/*
 * Lists the magazines saved in the local database, shows a download-progress card, and opens a
 * magazine's articles in WebVisualizerActivity once all its media are downloaded. onViewCreated
 * binds the views, hides the card and fills the RecyclerView from DatabaseHandler. The adapter is
 * handed this fragment, whose public methods showProgress, setTextProgress, hideProgress and
 * hideAndShowVisualizer drive the card. hideAndShowVisualizer leads to getArticles, whose
 * asynchronous callback checks the database through checarStatusRev. It then either starts the
 * viewer with the article list or shows a blocking alert. fragReload rebuilds the view so the list
 * is read from the database again.
 */
package com.galvarex.refam.magfiles

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R
import com.galvarex.refam.model.ArticleMagazine
import com.galvarex.refam.model.HtmlArticles
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.MedModelClass
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.registration.WebVisualizerActivity
import com.galvarex.refam.utils.DatabaseHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MagFilesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MagFilesFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    lateinit var magListadoAdapter: MagListadoAdapter
    lateinit var revistasDown: RecyclerView
    lateinit var databaseHandler: DatabaseHandler
    private lateinit var centroDescarga:CardView
    private lateinit var elementoNumero:TextView
    private lateinit var cancelarDescarga:Button
    lateinit var magazines: List<MagModelClass>
    lateinit var articles: ArrayList<ArticleMagazine>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mag_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        revistasDown=view.findViewById(R.id.revistasDown)
        centroDescarga=view.findViewById(R.id.centroDescarga)
        cancelarDescarga=view.findViewById(R.id.cancelarDescarga)
        elementoNumero=view.findViewById(R.id.elementoNumero)
        centroDescarga.visibility=View.GONE
        // The handler and the list are created anew on every view creation, so the adapter starts
        // from what the database holds at that moment; the adapter gets its own mutable copy of
        // the list.
        databaseHandler = context?.let { DatabaseHandler(it) }!!
        magazines=databaseHandler.viewMagazine()
        magListadoAdapter= context?.let { MagListadoAdapter(magazines.toMutableList(),activity, it, this) }!!
        val llm = LinearLayoutManager(revistasDown.context, LinearLayoutManager.VERTICAL, false)
        revistasDown.layoutManager = llm
        revistasDown.adapter=magListadoAdapter
    }

    fun fragReload(){
        Log.e("Call","XXXX")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Detaching and attaching the same fragment destroys and recreates its view, which
            // runs onViewCreated again and reloads the magazines; on API 26 and later reordering
            // is turned off for this transaction.
            requireFragmentManager().beginTransaction().setReorderingAllowed(false).detach(this).attach(this).commit()
        }else{
            requireFragmentManager().beginTransaction().detach(this).attach(this).commit()
        }

    }

    /**
     * Shows the card with an empty counter and the cancel button hidden, ready for setTextProgress
     * to fill in.
     */
    fun showProgress() {
        centroDescarga.visibility = View.VISIBLE
        elementoNumero.text = ""
        cancelarDescarga.visibility=View.GONE
    }

    fun hideProgress() {
        centroDescarga.visibility=View.GONE
    }

    fun hideAndShowVisualizer(idRev:Int){
        centroDescarga.visibility=View.GONE
        getArticles(idRev)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MagFilesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MagFilesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    fun getArticles(magazineId: Int) {
        // If ApiClient.client is null the cast throws before any request is made.
        val apiService = ApiClient.client?.create(ApiInterface::class.java) as ApiInterface
        val call = apiService.getMagazineArticles(magazineId)
        call.enqueue(object : Callback<HtmlArticles> {
            override fun onResponse(call: Call<HtmlArticles>, response: Response<HtmlArticles>) {
                // The card is hidden first, so it goes away whatever the outcome of the request.
                hideProgress()
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    Log.d("response", response.body().toString())
                    val articlePos = response.body()?.articles
                    // A null body or null article list opens nothing and shows no message; nor
                    // does an answer that comes once the screen has been left.
                    if (activity != null) articlePos?.let {
                        articles = it
                        Log.d("articlePos", "total articles = ${it.size}")
                        // The magazine opens only when checarStatusRev finds no media row left to
                        // download for it.
                        if(checarStatusRev(magazineId)){
                            val webVisualizerIntent = Intent(activity, WebVisualizerActivity::class.java)
                            webVisualizerIntent.putExtra("idMagazine", magazineId)
                            // The list goes in as Parcelable, as WebVisualizerActivity reads it.
                            webVisualizerIntent.putParcelableArrayListExtra("articles", articles)
                            Log.e("Tamaño","XXX: ${articles.size}")
                            startActivity(webVisualizerIntent)
                        }else{
                            alertaRevistaIncompleta()
                        }
                    }
                    Timber.d(response.body().toString())

                } else {
                    // An unsuccessful status only logs a warning; the user sees no message here.
                    Timber.tag("message").w("Error al cargar la revista")
                    hideProgress()
                }
            }

            override fun onFailure(call: Call<HtmlArticles>, t: Throwable) {
                t.printStackTrace()
                hideProgress()
                Log.d("articlePos", "total articles = ${t.message}")
                // The toast is skipped when the fragment is no longer attached to a context.
                context?.let { Toast.makeText(it, "Error al descargar Articulos", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    fun setTextProgress(text:String){
        // Posting to the activity's UI thread lets callers on background threads update the card;
        // with no activity attached the update is dropped.
        activity?.runOnUiThread(java.lang.Runnable {
            // Stuff that updates the UI
            centroDescarga.visibility = View.VISIBLE
            elementoNumero.text = text
            cancelarDescarga.visibility=View.GONE
        })
    }

    /**
     * Counts the magazine's media rows whose statusdb is anything but 1 and returns true only when
     * that count is zero, so a magazine with no media rows counts as complete. Example: statuses
     * 1, 1, 0 give a count of 1 and false, while statuses 1, 1 give true.
     */
    fun checarStatusRev(idRev:Int):Boolean{
        val yaDescargadas=databaseHandler.getMediaMag(idRev)
        var contador=0
        for(mmc:MedModelClass in yaDescargadas){
            if(mmc.statusdb==1){
                Log.e("NO","SE SUMA")
            }else{
                contador++
            }
        }
        return contador<=0
    }

    private fun alertaRevistaIncompleta() {
        hideProgress()
        // The dialog cannot be closed by the back key or an outside tap; only the Aceptar button
        // closes it.
        val builder = AlertDialog.Builder(context)
            .setTitle("Revista incompleta")
            .setMessage("Para continuar se debe descargar la revista completa, revisar medias no descargadas")
            .setCancelable(false)
            .setPositiveButton("Aceptar") { dialog, _ ->
                dialog.cancel()
                dialog.dismiss()
            }
        builder.show()
    }
}
