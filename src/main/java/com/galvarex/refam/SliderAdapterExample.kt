/*
 * Holds a list of SliderItem and feeds the auto image slider. renewItems swaps in a caller's list,
 * while addItem and deleteItem change the current list in place, and each of the three calls
 * notifyDataSetChanged so the slider rebinds. onCreateViewHolder inflates one slide layout, and
 * onBindViewHolder fills that slide from the item at its position.
 */
package com.galvarex.refam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galvarex.refam.model.SliderItem
import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * Shows each SliderItem's drawable, or its URL image through Glide, with its description.
 */
class SliderAdapterExample(private val context: Context) :
    SliderViewAdapter<SliderAdapterExample.SliderAdapterVH>() {

    /**
     * Starts empty, so getCount is 0 before renewItems. renewItems keeps the caller's list object
     * itself, so later addItem or deleteItem calls change that same list.
     */
    private var mSliderItems: MutableList<SliderItem> = ArrayList()

    fun renewItems(sliderItems: MutableList<SliderItem>) {
        mSliderItems = sliderItems
        notifyDataSetChanged()
    }

    /**
     * position must lie in 0 until getCount(), or removeAt throws.
     */
    fun deleteItem(position: Int) {
        mSliderItems.removeAt(position)
        notifyDataSetChanged()
    }

    fun addItem(sliderItem: SliderItem) {
        mSliderItems.add(sliderItem)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, parent, false)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        val sliderItem = mSliderItems[position]
        viewHolder.textViewDescription.text = sliderItem.description
        // The drawable wins over the URL: Glide runs only when imageDrawable is null, so an item
        // with both shows the drawable.
        if (sliderItem.imageDrawable != null) {
            viewHolder.imageViewBackground.setImageDrawable(sliderItem.imageDrawable)
        } else {
            Glide.with(context)
                .load(sliderItem.imageUrl)
                .fitCenter()
                .into(viewHolder.imageViewBackground)
        }
    }

    override fun getCount(): Int = mSliderItems.size

    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageViewBackground: ImageView = itemView.findViewById(R.id.iv_auto_image_slider)
        val textViewDescription: TextView = itemView.findViewById(R.id.tv_auto_image_slider)
    }
}
