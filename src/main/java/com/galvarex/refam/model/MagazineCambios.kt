/*
 * Holds one magazine read from JSON by Gson: its reference, order date, title and article list,
 * each matched by @SerializedName.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class MagazineCambios (var id:Int,
                        @SerializedName("ref") var ref:String,
                       @SerializedName("orderDate") var orderDate:String,
                       @SerializedName("title") var title: String,
                       @SerializedName("articles") var articles:ArrayList<ArticleMagazine> ) {

}
