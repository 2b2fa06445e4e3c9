/*
 * Data class wrapping a list of BenefitCupon, empty unless one is passed.
 */
package com.galvarex.refam.model

data class ArrayBenefitCupon(val benefitCupons: ArrayList<BenefitCupon> = ArrayList()) {

}
