/*
 * Gives a nullable string's value, or the default (empty) when null.
 */
package com.galvarex.refam

@JvmOverloads
fun String?.value(default: String = "") = this ?: default
