/*
 * Fetches the album list from the server and shows it as a two-column grid, then opens a detail
 * screen for the album the user taps. onCreate settles the listener and only then calls
 * getAllImages, because the request reports progress through that listener. A successful response
 * with a body goes into galleryImages and into a new AlbumAdapter bound to galleryRecyclerView,
 * with this fragment as its AlbumListener. The adapter calls back into setPos, which reads the
 * tapped album from galleryImages. The close button and the other navigation go through the host
 * listener.
 */
package com.galvarex.refam.magazine.gallery

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener
import com.galvarex.refam.model.Albums
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import com.galvarex.refam.shared.UserSession
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.magazine_gallery_fragment.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class MagazineGalleryFragment : Fragment(), View.OnClickListener, AlbumListener {

    /**
     * The last list the server returned. setPos indexes into it, so it must stay in step with the
     * adapter's list, and both are set from the same response.
     */
    var galleryImages = ArrayList<Albums>()
    var galleryPos: Albums? = null
    var mAttacher : PhotoViewAttacher? = null
    private var columnCount = 1

    lateinit var adapterG: AlbumAdapter
    lateinit var magazineActivityListener: MagazineActivityListener

    /**
     * getAllImages runs before the arguments are read and calls magazineActivityListener, which
     * newInstance sets, or else the host activity below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates has no listener from newInstance: its host is the one.
        if (!::magazineActivityListener.isInitialized)
            magazineActivityListener = activity as MagazineActivityListener
        getAllImages()
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    /**
     * This is called from the network response; once the screen is closed there is no view, and
     * nothing to fill.
     */
    private fun setRecyclerGallery(listGallery : ArrayList<Albums>){
        Log.d("setRecyclerGallery", listGallery.toString() )
        if (view == null) return
        adapterG = context?.let { AlbumAdapter( listGallery, it, this) }!!
        view!!.apply {
            with(galleryRecyclerView) {
                // Fixed at two columns here. Each fling settles on one item through the snap
                // helper below.
                layoutManager  = GridLayoutManager(context, 2)
                adapter        = adapterG
            }
        }
        PagerSnapHelper().attachToRecyclerView(galleryRecyclerView)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.magazine_gallery_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references that setListeners uses resolve only once the view exists,
        // so they are wired here rather than in onCreate.
        setListeners()
    }

    private fun initView() {
    }

    private fun setListeners() {
        closeBtnGalleryCardView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is matched by equality against the synthetic close button, and clicks on any other
        // view do nothing.
        when (v) {
            closeBtnGalleryCardView -> {
                magazineActivityListener.gotoHome()
            }
        }
    }

    private fun goToMagazineVisualizer(){
        // Both arguments are empty strings.
        magazineActivityListener.goToPdfVisualizer("","")
    }

    private fun searchByMonthAndYear(){
        context?.let {
            // Both steps need a context, so once the fragment is detached nothing happens.
            UserSession.getInstance(context = it).clearSession()
            Toasty.success(it, "Search" , Toast.LENGTH_SHORT).show()
        }
    }

    private fun closeFragment() {
        magazineActivityListener.gotoHome()
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * columnCount goes in the arguments bundle, which survives recreation. The listener is
         * only a field; a recreated fragment takes its host activity in onCreate.
         */
        @JvmStatic
        fun newInstance(
            columnCount: Int,
            magazineActivityListener: MagazineActivityListener
        ): MagazineGalleryFragment {
            val magazineGalleryFragment = MagazineGalleryFragment()
            magazineGalleryFragment.arguments = Bundle().apply {
                putInt(ARG_COLUMN_COUNT, columnCount)
            }
            // The listener is kept only in this field and is not written to the bundle.
            magazineGalleryFragment.magazineActivityListener = magazineActivityListener
            return magazineGalleryFragment
        }
    }

    fun getAllImages() {
        val apiService: ApiInterface? = ApiClient.client?.create(ApiInterface::class.java)
        val call: Call<ArrayList<Albums>> = apiService!!.getAllAlbums()
        // Progress is shown before the call is queued. It is hidden exactly once, at the start of
        // onResponse or in onFailure.
        magazineActivityListener.showProgress()
        call.enqueue(object : Callback<ArrayList<Albums>> {
            override fun onResponse(
                call: Call<ArrayList<Albums>>,
                response: Response<ArrayList<Albums>>
            ) {
                magazineActivityListener.hideProgress()
                if (response.isSuccessful) {
                    Timber.d(response.toString())

                    val listGallery: ArrayList<Albums>? = response.body()

                    if(listGallery!=null){
                        // The reference is replaced rather than appended to, so a repeated load
                        // shows only the newest list.
                        galleryImages = listGallery
                        setRecyclerGallery(listGallery)
                    }


                }

                else {
                    // The error body's "message" field is logged; a missing body or any other shape
                    // logs "Error de Conexión".
                    val message: String = response.errorBody().errorJson().optString(
                        "message", "Error de Conexión"
                    )
                    Timber.tag("message").w(message)
                }
            }

            override fun onFailure(call: Call<ArrayList<Albums>>, t: Throwable) {
                // On failure the stack trace is printed and progress is hidden. The grid stays as
                // it was, which is empty on the first load.
                t.printStackTrace()
                magazineActivityListener.hideProgress()
            }
        })
    }


    override fun setPos(albumsPos: Albums, position: Int) {
        Log.e("POSITION", "POS: "+position )
        // position comes from the adapter and is used directly as an index into galleryImages.
        Log.e("POSITION", "ID: "+galleryImages[position].id )
        Log.e("POSITION", "Name: "+galleryImages[position].name

        )
        val intent = Intent(context, DetalleGalleryActivity::class.java)
        // For position 3, the fourth album's id and name go out as the "id" and "name" extras.
        intent.putExtra("id",galleryImages[position].id)
        intent.putExtra("name",galleryImages[position].name)
        startActivity(intent)
    }
}
