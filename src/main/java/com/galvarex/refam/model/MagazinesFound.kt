/*
 * Wraps the list of Magazine results read from the JSON key magazinesFound.
 */
package com.galvarex.refam.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class MagazinesFound (@SerializedName("magazinesFound") var magazinesFound:ArrayList<Magazine> = arrayListOf()){
}
