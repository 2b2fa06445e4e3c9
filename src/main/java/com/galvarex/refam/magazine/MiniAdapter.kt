/*
 * Shows one cover image per ArticleMagazine in a RecyclerView and reports taps to
 * WebPageArticleListener by position. For each item it first looks for a cached PNG under the
 * first external files directory, keyed by idRev and the item's id. If that file exists it is
 * loaded with Glide. Otherwise the cover is loaded from the remote server.
 */
package com.galvarex.refam.magazine

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.GlideApp
import com.galvarex.refam.R
import com.galvarex.refam.model.ArticleMagazine
import java.io.File

class MiniAdapter(private val values: ArrayList<ArticleMagazine>,
                  private val context: Context,
                  private val webPageArticleListener: WebPageArticleListener,
                  private val idRev:Int) :
    RecyclerView.Adapter<MiniAdapter.ViewHolder>() {

    /**
     * The ImageView lookup runs once per inflated row, and rebinding reuses it.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imView: ImageView

        override fun toString(): String {
            return super.toString()
        }

        init {
            imView = view.findViewById(R.id.photo_view)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.article_page_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]

        // Locally cached cover image for this article
        var localPath = ContextCompat.getExternalFilesDirs(
            context, null
        )[0].toString() + "/Android/.Refam/Revista/" + idRev + "/cover_" + item.getId() + ".png"

        // For example, with idRev 12 and item id 5, the path ends in
        // /Android/.Refam/Revista/12/cover_5.png under the first external files directory.
        val media = File(localPath)

        Log.e("PATH", "P:$localPath")

        // The click reads values at the position captured when this row was bound.
        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                itemClicked(values[position], position)
            }
        })

        // The cached file must exist and be a regular file, not a directory.
        if (media.exists() && media.isFile) {
            Log.e("Ya existe", "PATH: $localPath")
            // Glide shows the placeholder while loading and requests a thumbnail at 0.1 of the
            // size first.
            GlideApp.with(context).load("file://$localPath").fitCenter()
                .placeholder(R.drawable.portada_abril_op).thumbnail(0.1f)
                .into(holder.imView)
        } else {
            // getCoverPage is appended to the server address. Only spaces are then encoded, so a
            // cover path "a b.png" becomes "a%20b.png".
            var lcPath = "https://magazine.example" + item.getCoverPage()
            lcPath = lcPath.replace(" ", "%20")
            Log.e("URL", "IRR $lcPath")
            GlideApp.with(context).load(lcPath).fitCenter().placeholder(R.drawable.portada_abril_op)
                .thumbnail(0.1f).into(holder.imView)
        }
    }


    private fun itemClicked(magazineNumber: ArticleMagazine, position: Int) {
        Log.d("changeArticle", position.toString())
        Log.d("changeArticles", "sixe = $values")

        // The listener receives only the position, not the item.
        webPageArticleListener.changeArticle(position)

    }

    override fun getItemCount(): Int {
        return values.size
    }

}
