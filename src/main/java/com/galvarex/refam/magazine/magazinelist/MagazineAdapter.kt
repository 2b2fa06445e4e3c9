/*
 * Shows a list of Magazine items as RecyclerView rows, each row holding a cover image and a title.
 * The adapter inflates rows from magazine_number_item, builds each cover URL from the item's
 * typeSrc and coverPage, and loads it with Glide. A row tap picks its target by typeSrc: "pdf"
 * items open through the hosting MainListMagazineActivity, all others through the given
 * MagazineListFragment.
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

class MagazineAdapter(private val values: List<Magazine>,
                      private val magListenerItem: MagazineItemListener,
                      private val context: Context,
                      private val fragment: MagazineListFragment) :
    RecyclerView.Adapter<MagazineAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.magazine_number_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = values[position]
        // The listener keeps the position given at bind time and looks the item up again in values
        // when tapped.
        holder.itemView.setOnClickListener {
            itemClicked(position);
        }
        // A "pdf" item's coverPage is appended to the host as a path; any other typeSrc sends it
        // as the imageName query value of getCoverOfMagazine.
        var url = when (item.typeSrc) {
            "pdf" -> {
                "https://magazines.example" + item.coverPage
            }
            else -> {
                "https://magazines.example/portal/api/magazine/getCoverOfMagazine?imageName=" + item.coverPage
            }

        }
        // Only spaces are escaped, so a coverPage of "a b.jpg" ends in "a%20b.jpg"; other reserved
        // characters pass through unchanged.
        url = url.replace(" ","%20");
        Log.e("ITEM","COVER PAGE: "+url);
        Glide.with(context)
            .load(Uri.parse(url))
            .fitCenter()
            .thumbnail(0.1f)
            .into(holder.magazineImageView)
        holder.title.text = item.title
    }

    private fun itemClicked (position: Int){
        Log.e("position adap","E_ "+values[position].id);
        // The context is cast to MainListMagazineActivity, so a "pdf" tap only works when the
        // adapter is created with that activity.
        if(values[position].typeSrc == "pdf")
            (context as MainListMagazineActivity).
                goToMagazineWeb(values[position].id,
                values[position].pdf,values[position].title);
        else
            fragment.goToMagazineVisualizer(values[position].id)
    }

    override fun getItemCount()= values.size


    /**
     * Looks up the cover and title views once per row, so rebinding reuses them.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val magazineImageView: ImageView = view.findViewById(R.id.magazineImageView)
        val title: TextView = view.findViewById(R.id.title)
        override fun toString(): String {
            return super.toString()
        }
    }

}
