/*
 * Shows magazine items as RecyclerView rows with a cover image and a title, using the same
 * magazine_number_item layout as the other magazine list. Every cover URL is the host followed by
 * the item's coverPage, with spaces escaped as %20. Every tap, whatever the item's typeSrc, opens
 * the item through the hosting MainListMagazineActivity's goToMagazineWeb with its id, pdf and
 * title.
 */
package com.galvarex.refam.magazine.magazinelist

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MainListMagazineActivity
import com.galvarex.refam.model.Magazine

class MagazineCartoonAdapter(private val values: List<Magazine>,
                              private val magListenerItem: MagazineItemListener,
                              private val context: Context) :
    RecyclerView.Adapter<MagazineCartoonAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.magazine_number_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = values[position]
        holder.itemView.setOnClickListener {
            itemClicked(position);
        }
        // The URL has no typeSrc branch, so coverPage must be a path on the host.
        var url = "https://magazines.example"+item.coverPage
        url = url.replace(" ","%20")
        Glide.with(context)
            .load(Uri.parse(url))
            .fitCenter()
            .thumbnail(0.1f)
            .into(holder.magazineImageView)
        holder.title.text = item.title
    }

    private fun itemClicked (position: Int){
        // The context must be a MainListMagazineActivity, or the cast throws when a row is tapped.
        Log.e("position adap","E_ "+values[position].id);
        (context as MainListMagazineActivity).
        goToMagazineWeb(values[position].id,
            values[position].pdf,values[position].title);
    }

    override fun getItemCount()= values.size


    /**
     * Keeps the cover and title views found in each inflated row.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val magazineImageView: ImageView = view.findViewById(R.id.magazineImageView)
        val title: TextView = view.findViewById(R.id.title)
        override fun toString(): String {
            return super.toString()
        }
    }

}
