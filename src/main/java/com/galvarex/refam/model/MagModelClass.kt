/*
 * Holds an integer id, a name, an integer status and dateF; every argument is required, and only
 * name is read-only.
 */
package com.galvarex.refam.model

class MagModelClass(
    var id: Int,
    val name: String,
    var status: Int,
    var dateF: String
)
{
}
