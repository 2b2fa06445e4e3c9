/*
 * Maps one media item of a magazine article from JSON, with its file name, media type code and two
 * status fields.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName

/**
 * The property updatedAt is filled from the JSON key lastChaged, so renaming either side breaks
 * the mapping; status is a Boolean while statusdb is a separate Int.
 */
class MedModelClass(@SerializedName("id") var id:Int,
                    @SerializedName("magazineId") var magazineId:Int,
                    @SerializedName("article") var article:Int,
                    @SerializedName("file") var file:String,
                    @SerializedName("typeMedia") var typeMedia:Int,
                    @SerializedName("status") var status:Boolean,
                    @SerializedName("statusdb") var statusdb:Int,
                    @SerializedName("lastChaged") var updatedAt: String) {
}
