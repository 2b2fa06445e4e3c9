/*
 * Binds each Gallery in values to a gallery_item view by loading its image from the server by name
 * with Glide. It also reports every bound item and its position to the GalleryListener it was
 * given. DetalleGalleryFragment passes itself as that listener, so its galleryPos follows the
 * binds.
 */
package com.galvarex.refam.magazine.gallery

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvarex.refam.R
import com.galvarex.refam.model.Gallery

class GalleryAdapter(
    private val values: ArrayList<Gallery>, private val context: Context,private val galleryListener: GalleryListener
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_item, parent, false)
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imagen = values[position]
        // The image is addressed only by its name, appended as the imageName query value; the
        // fragment's download uses the same endpoint.
        val url = "https://magazine-portal.example/api/gallery/get?imageName="+imagen.name

        Log.d("urlonBindViewHolder", url)

       // Runs on every bind, including rebinds while scrolling, so the listener sees items in the
       // order they are bound, not only the one on screen.
       galleryListener.setPos(imagen,position)


        // fitCenter keeps the whole image visible at its aspect ratio; thumbnail(0.1f) first shows
        // a copy at a tenth of the size while the full image loads.
        Glide.with(context)
            .load(Uri.parse(url))
            .fitCenter()
            .thumbnail(0.1f)
            .into(holder.imView)
    }

    override fun getItemCount() = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Looked up once per holder, so each bind reuses this reference.
         */
        val imView: ImageView = view.findViewById(R.id.photo_view)

        override fun toString(): String {
            return super.toString()
        }
    }
}
