/*
 * Shows one album's media in a three-column grid. onCreate reads the album id and name from the
 * launching Intent, then getAllImages fetches the album detail through Retrofit while a
 * non-cancelable progress dialog is up. The response arrives asynchronously. A successful response
 * with a body is stored in galleryImages and handed to a new DetalleGalleryAdapter. A tapped
 * thumbnail calls back into setPos, which opens ItemGalleryActivity with that item's name and the
 * album name.
 */
package com.galvarex.refam.magazine.gallery

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvarex.refam.R
import com.galvarex.refam.model.ItemGallery
import com.galvarex.refam.model.MediasGallery
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson

import kotlin.io.readText


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class DetalleGalleryActivity : AppCompatActivity(), DetalleGalleryListener {

    lateinit var id : String
    lateinit var name : String
    lateinit var adapterG : DetalleGalleryAdapter
    private lateinit var progressDialog : ProgressDialog


    /**
     * Starts as an empty MediasGallery and is replaced only by a successful response with a body.
     * setPos indexes into it, so it must hold the same list the adapter was built from.
     */
    var galleryImages : MediasGallery = MediasGallery()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_gallery)

        // A missing extra becomes the text "null" through toString, and that text is then sent as
        // the album id.
        id = intent.getStringExtra("id").toString()
        name = intent.getStringExtra("name").toString()

        progressDialog = ProgressDialog(this)
        // The user cannot dismiss it; only hideProgress closes it, on response or failure.
        progressDialog.setCancelable(false)

        val closeGalleryBtn = findViewById<CardView>(R.id.closeBtnGalleryCardView)

        closeGalleryBtn.setOnClickListener {
            finish()
        }

        // Runs last so that progressDialog is initialized before showProgress touches it.
        getAllImages()
    }


    fun getAllImages() {
        // If client is null, the safe call yields null and the cast to the non-null type throws
        // here.
        val apiService = ApiClient.client?.create(ApiInterface::class.java) as ApiInterface
        val call = apiService.getDetalleAlbum(id)

        showProgress()

        call.enqueue(object: Callback<MediasGallery> {
            override fun onResponse(call: Call<MediasGallery>, response: Response<MediasGallery>) {

                // The dialog is dismissed before the status check, so it closes on success and
                // HTTP errors alike.
                hideProgress()

                if(response.isSuccessful) {
                    Timber.d(response.toString())

                    val gallery = response.body()

                    // A successful response without a body leaves the grid unset and galleryImages
                    // unchanged.
                    gallery?.let {
                        galleryImages = it
                        setRecyclerGallery(it)
                    }
                }
                else {
                    // The error body's "message" field is logged, or "Error de Conexión" without one.
                    val errors = response.errorBody().errorJson()
                    Timber.tag("message").w(errors.optString("message", "Error de Conexión"))
                }
            }

            // Network or parsing failures only print the stack trace and close the dialog, and the
            // grid stays empty.
            override fun onFailure(call: Call<MediasGallery>, t: Throwable) {
                t.printStackTrace()
                hideProgress()
            }
        })
    }


    private fun setRecyclerGallery(listGallery : MediasGallery) {

        Log.d("setRecyclerGallery",listGallery.toString())

        // The adapter is backed by the medias list of the same object stored in galleryImages.
        adapterG = DetalleGalleryAdapter(listGallery.medias,this, this)
        val recyclerGallery = findViewById<RecyclerView>(R.id.galleryRecyclerView)
        recyclerGallery.layoutManager = GridLayoutManager(recyclerGallery.context, 3)

        recyclerGallery.adapter = adapterG

    }

    fun showProgress() {

        // A dialog already showing is dismissed and then shown again with the title below.
        if (this.progressDialog.isShowing) {
            hideProgress()
        }

        progressDialog.setTitle("Conectando al Servidor")
        progressDialog.show()
    }

    fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The name sent as "url" is read from galleryImages at the given position, so it comes from
     * the loaded list at that index.
     */
    override fun setPos(albumsPos: ItemGallery, position: Int) {
        Log.e("POSITION", "POS: $position")

        val intent = Intent(this, ItemGalleryActivity::class.java)
        intent.putExtra("url", galleryImages.medias[position].name)
        intent.putExtra("name", name)
        startActivity(intent)
    }

}
