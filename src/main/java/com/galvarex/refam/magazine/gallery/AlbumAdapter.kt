/*
 * Binds a list of Albums to album_item rows in a RecyclerView. Each row loads the album's cover
 * thumbnail through Glide and shows the album name. A tap on the row's card passes the album and
 * its position to the AlbumListener given at construction. The adapter reads the passed ArrayList
 * directly and does not copy it.
 */
package com.galvarex.refam.magazine.gallery

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvarex.refam.R
import com.galvarex.refam.model.Albums

class AlbumAdapter(private val values: ArrayList<Albums>, private val context: Context, private val albumListener: AlbumListener)
    : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val photoView = inflater.inflate(R.layout.album_item, parent, false)
        return ViewHolder(photoView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = values[position]

        // The cover value is appended as-is as the src query parameter of the fixed thumbnail
        // endpoint.
        val url = "https://gallery.example/app/thumb/?dir=gallery&src=" + item.cover

        Log.d("urlonBindViewHolder", url)

        // The view shows ic_blanco until the load finishes, and a one-tenth-size version is drawn
        // first (thumbnail 0.1f). The image is cropped to fill the view.
        Glide.with(context)
            .load(Uri.parse(url))
            .centerCrop()
            .placeholder(R.drawable.ic_blanco)
            .thumbnail(0.1f)
            .into(holder.imView)
        holder.contentView.text = item.name

        // The listener gets the position captured when this row was bound, not one read at click
        // time.
        holder.cardview.setOnClickListener {
            albumListener.setPos(item, position)
        }
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * Looks up the three views once per inflated row so rebinding reuses them. Each id must exist
     * in album_item, or assigning null to these non-null properties throws.
     */
    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val imView: ImageView = view.findViewById(R.id.img_roomType)
        val contentView: TextView = view.findViewById(R.id.tvTypeName)
        val cardview: RelativeLayout = view.findViewById(R.id.card_view)

        override fun toString(): String {
            return super.toString()
        }
    }

}
