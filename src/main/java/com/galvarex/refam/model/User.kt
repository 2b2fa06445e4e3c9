/*
 * Holds one user's profile, military assignment, credentials and tokens as a mutable record.
 */
package com.galvarex.refam.model

import java.util.ArrayList

data class User(
    var id: Int = 0,
    var grade: String = "",
    var speciality: String = "",
    var completeName: String = "",
    var militarRegion: String = "",
    var militarZone: String = "",
    var militarUnity: String = "",
    var birthDate: String = "",
    var gender: String = "",
    var enrollment: String = "",
    var email: String = "",
    var password: String = "",
    var tokenFirebase: String = "",
    var token: String = "",
    var roles: ArrayList<String> = ArrayList()
)
