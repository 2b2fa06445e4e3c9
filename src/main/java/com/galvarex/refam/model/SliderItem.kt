package com.galvarex.refam.model

import android.graphics.drawable.Drawable

/**
 * One slide: a drawable from the app or an image URL, with its description.
 */
class SliderItem {
    var description: String? = null
    var imageDrawable: Drawable? = null
    var imageUrl: String? = null
}
