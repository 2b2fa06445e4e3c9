/*
 * Displays a list of MedModelClass items in a RecyclerView, one row per item, each showing the
 * item's file name and a status icon. Rows are inflated from item_med, and each ViewHolder keeps
 * the row's two views, so binding only sets the text and the image.
 */
package com.galvarex.refam.magfiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R
import com.galvarex.refam.model.MedModelClass
import java.io.File

class MediosListadoAdapter(private val mediosList: List<MedModelClass>, activity: FragmentActivity?, private val context: Context, private val frag: MagFilesFragment): RecyclerView.Adapter<MediosListadoAdapter.ViewHolder>(){

    /**
     * Keeps a non-null copy of the constructor argument, so construction throws
     * NullPointerException when a null activity is passed.
     */
    private val activity: FragmentActivity = activity!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediosListadoAdapter.ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_med, parent, false)
        return ViewHolder(item)
    }

    override fun onBindViewHolder(holder: MediosListadoAdapter.ViewHolder, position: Int) {
        val mmc= mediosList[position]
        // Only the last path segment is shown, so "/x/y/rev.pdf" appears as "rev.pdf".
        val plainName = File(mmc.file).name

        holder.nombrerevistaTx.text = plainName
        // A status of 0 gets the warning icon, and any other value, negative ones included, gets
        // the success icon.
        if(mmc.statusdb== 0){
            holder.statusDetail.setImageResource(R.drawable.adt_ic_warning)
        }else{
            holder.statusDetail.setImageResource(R.drawable.adt_ic_success)
        }
    }


    override fun getItemCount(): Int = mediosList.size

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var nombrerevistaTx: TextView = itemView.findViewById(R.id.nombrerevistaTx)
        var statusDetail: ImageView = itemView.findViewById(R.id.statusDetail)
    }
}
