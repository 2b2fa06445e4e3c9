/*
 * Callback by which the coupon list reports which coupon was tapped and where.
 */
package com.galvarex.refam.benefits

import com.galvarex.refam.model.BenefitCupon

interface CuponItemListener {
    fun selectCupon(benefitCupon: BenefitCupon, position: Int)
}
