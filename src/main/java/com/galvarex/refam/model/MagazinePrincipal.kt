/*
 * Describes a magazine's main record parsed from JSON: cover page, PDF, creation, update and issue
 * dates, status, title and source type.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; Gson can use
 * it, so any key missing from the JSON keeps its empty string or 0.
 */
data class MagazinePrincipal (@SerializedName("coverPage") var coverPage:String = "",
                              @SerializedName("createdAt") var createdAt:String = "",
                              @SerializedName("date") var date:String = "",
                              @SerializedName("id") var id:Int = 0,
                              @SerializedName("pdf") var pdf:String = "",
                              @SerializedName("status") var status:Int = 0,
                              @SerializedName("title") var title:String = "",
                              @SerializedName("typeSrc") var typeSrc:String = "",
                              @SerializedName("updatedAt") var updatedAt:String = ""){
}
