/*
 * Wraps the gallery items found under the JSON key medias, empty by default.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class MediasGallery (@SerializedName("medias") val medias:ArrayList<ItemGallery> = arrayListOf()){

}
