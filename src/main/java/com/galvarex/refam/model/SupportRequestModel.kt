/*
 * Support request record; only client enrollment, mail and app version can change after
 * construction.
 */
package com.galvarex.refam.model

data class SupportRequestModel (
    val problemDescription: String = "",
    val filesPath: String = "",
    val sendDate: String = "",
    val attendedDate: String = "",
    val solvedDate: String = "",
    val clientUserId: String = "",
    var clientUserEnrollment: String = "",
    var clientUserMail: String = "",
    var appVersion: String = "",
    val supportUserId: String = "",
    val platform: String = "AND"
)
