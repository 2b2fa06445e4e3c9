/*
 * Plain holder for a benefit coupon's id, description and image references.
 */
package com.galvarex.refam.model

data class BenefitCupon(
    var id: String = "",
    var description: String = "",
    var cuponImage: String = "",
    var iconImage: String = ""
)
