/*
 * Renders the media items of one album as image cells from the detallealbum_item layout. Each cell
 * loads a thumbnail, built from the item's name, through Glide. Tapping the image passes the item
 * and its bound position to the DetalleGalleryListener. Unlike the album list, the cells show no
 * text and skip the reduced-size thumbnail pass.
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
import com.galvarex.refam.model.ItemGallery

class DetalleGalleryAdapter(private val values : ArrayList<ItemGallery>, private val context: Context, private val galleryListener: DetalleGalleryListener) : RecyclerView.Adapter<DetalleGalleryAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val photoView = inflater.inflate(R.layout.detallealbum_item, parent, false)
        return ViewHolder(photoView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = values[position]

        // The item's name is appended as-is as the src parameter. The same name is what the
        // activity later passes on as "url".
        val url = "https://gallery.example/app/thumb/?dir=gallery&src=" + item.name

        Log.d("urlonBindViewHolder", url)

        // ic_blanco shows while loading, and the result is center-cropped to fill the cell.
        Glide.with(context)
            .load(Uri.parse(url))
            .centerCrop()
            .placeholder(R.drawable.ic_blanco)
            .into(holder.imView)


        // The click is set on the image itself. The position is the one captured when this cell
        // was bound.
        holder.imView.setOnClickListener {
            galleryListener.setPos(item, position)
        }
    }

    override fun getItemCount(): Int {
        return values.size
    }


    /**
     * Caches img_detalle once per inflated cell. The id must exist in the layout, or the non-null
     * assignment throws.
     */
    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val imView: ImageView = view.findViewById(R.id.img_detalle)

        override fun toString(): String {
            return super.toString()
        }
    }


}
