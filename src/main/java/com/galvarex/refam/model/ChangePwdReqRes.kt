/*
 * Carries the fields of a password-change exchange through read-only getters. Only id and status
 * are var; the other fields are fixed at their initial values here. getRoles hands out the stored
 * mutable list itself, so callers' changes affect this object.
 */
package com.galvarex.refam.model

class ChangePwdReqRes {
    private var id : Int = 0
    private var status : Int = 0
    private val enrollment: String? = ""
    private val email: String? = ""
    private val roles: ArrayList<String> = ArrayList()
    private val accessToken: String? = ""
    private val message: String? = ""

   fun getId(): Int {
       return id
   }

    fun getEnrollment(): String? {
        return enrollment
    }

    fun getEmail(): String? {
        return email
    }

    fun getRoles(): ArrayList<String> {
        return roles
    }

    fun getAccessToken(): String? {
        return accessToken
    }

    fun getMessage(): String? {
        return message
    }

    fun getStatus(): Int {
        return status
    }

}
