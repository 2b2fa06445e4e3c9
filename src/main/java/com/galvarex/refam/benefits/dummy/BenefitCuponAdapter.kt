/*
 * Fills RecyclerView rows from a fixed list of BenefitCupon items. Each bind sets the row's
 * description and has Glide load an icon from a URL built with the item's iconImage. It also wires
 * a tap that hands the item and its position to the CuponItemListener.
 */
package com.galvarex.refam.benefits.dummy

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvarex.refam.R
import com.galvarex.refam.benefits.CuponItemListener
import com.galvarex.refam.model.BenefitCupon

class BenefitCuponAdapter (
    private val values: List<BenefitCupon>, private val cuponItemListener: CuponItemListener, private val context: Context
    ) : RecyclerView.Adapter<BenefitCuponAdapter.ViewHolder>(){




    /**
     * Looks up the row's views once per inflated view, so rebinding a recycled holder reuses them.
     */
    inner class ViewHolder (view: View): RecyclerView.ViewHolder(view){
        val cuponBenefitCardView: CardView = view.findViewById(R.id.cuponBenefitCardView)
        val descriptionCuponTextView: TextView = view.findViewById(R.id.descriptionCuponTextView)
        val cuponEnterpriseImageView: ImageView = view.findViewById(R.id.cuponEnterpriseImageView)

        override fun toString(): String {
            return super.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cupon_benefits, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val cupon = values[position]
        // The lambda captures this bind's position, and a recycled holder gets a fresh listener on
        // its next bind.
        holder.itemView.setOnClickListener{itemClicked(values[position], position)}
        holder.descriptionCuponTextView.text = cupon.description
        val iconUrl = "https://coupons.example/api/cupons/get?cuponName="+cupon.iconImage
        Log.e("cupon=",iconUrl  )
        // thumbnail(0.1f) shows a 10%-size load first; into() on a recycled view replaces that
        // view's earlier request.
        Glide
                .with(context)
                .load(Uri.parse(iconUrl))
                .fitCenter()
                .thumbnail(0.1f)

                .into(holder.cuponEnterpriseImageView)

    }

    private fun itemClicked(cupon: BenefitCupon, position: Int) {
        cuponItemListener.selectCupon(cupon, position)
        Log.d("clicked",cupon.toString())
        Log.d("clickedp", position.toString())
    }

    override fun getItemCount(): Int = values.size


}
