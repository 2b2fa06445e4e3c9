/*
 * Shows a list of Gallery entries as images in a RecyclerView and reports taps by row position.
 * Each bound row builds an image request from the entry's name and loads it with Glide into the
 * row's ImageView, using a placeholder and a 10% thumbnail. It also sets a click handler that
 * forwards the row index to the WebPageArticleListener. The adapter reads the list it was given
 * directly, so the item count and positions follow whatever that list holds.
 */
package com.galvarex.refam.registration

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
import com.galvarex.refam.magazine.WebPageArticleListener
import com.galvarex.refam.model.Gallery

class ArticlePageAdapter(private val values: ArrayList<Gallery>,
                         private val context: Context,
                         private val webPageArticleListener: WebPageArticleListener
                         ):RecyclerView.Adapter<ArticlePageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.article_page_item,parent,false))
    }

    override fun getItemCount(): Int {
        return values.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val magazineNumber: Gallery = values[position]
        val url = "https://magazine.example/app/api/gallery/get?imageName="+magazineNumber.name
        Log.d("urlonBindViewHolder",url)
        // The handler keeps the position from this bind. Only that index reaches the listener; the
        // Gallery value is looked up again but is used only for logging.
        holder.itemView.setOnClickListener{itemClicked(values[position],position)}
        Glide
            .with(context)
            .load(Uri.parse(url))
            .fitCenter()
            .placeholder(R.drawable.portada_abril_op)
            .thumbnail(0.1f)
            .into(holder.imView)
    }

    private fun itemClicked(magazineNumber: Gallery, index: Int){
        Log.d("changeArticle",index.toString())
        Log.d("changeArticles","sixe = "+values)
        webPageArticleListener.changeArticle(index)
    }


    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * Looked up once per holder, so rebinding reuses the same ImageView.
         */
        val imView: ImageView = view.findViewById(R.id.photo_view)

        override fun toString(): String {
            return super.toString()
        }
    }


}
