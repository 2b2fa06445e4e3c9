/*
 * Describes one media file read from JSON, with its album, description, size, type, status and
 * owning magazine id.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON leave an empty string, 0 or false;
 * the key albumn must match the JSON exactly as spelled.
 */
data class Media (@SerializedName("albumn") var albumn:String = "",
                  @SerializedName("albumnId") var albumnId:Int = 0,
                  @SerializedName("description") var description:String = "",
                  @SerializedName("file") var file:String = "",
                  @SerializedName("id") var id:Int = 0,
                  @SerializedName("lastChanged") var lastChanged:Int = 0,
                  @SerializedName("magazineId") var magazineId:Int = 0,
                  @SerializedName("size") var size:Int = 0,
                  @SerializedName("status") var status:Boolean = false,
                  @SerializedName("type") var type:String = ""){
}
