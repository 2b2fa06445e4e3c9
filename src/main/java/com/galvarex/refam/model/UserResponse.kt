/*
 * Holds a user reply's identifiers, roles, access token, message and status, and formats every
 * field into one string.
 */
package com.galvarex.refam.model

import java.util.ArrayList

class UserResponse {

    /**
     * The id and status can be read anywhere but set only inside this class, while enrollment
     * stays publicly writable.
     */
    var id: Int = 0
        private set
    var enrollment: String = ""
    val email: String = ""
    val roles: ArrayList<String> = arrayListOf()
    val accessToken: String = ""
    val message: String = ""
    var status: Int = 0
        private set


    override fun toString(): String {
        return "UserResponse(id=$id, enrollment='$enrollment', email='$email', roles=$roles, accessToken='$accessToken', message='$message', status=$status)"
    }


}
