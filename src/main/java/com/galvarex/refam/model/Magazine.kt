/*
 * Describes a magazine's cover, PDF, title and dates; every field has a default, with an id of
 * zero.
 */
package com.galvarex.refam.model

data class Magazine(
	var coverPage: String = "",
	var createdAt: String = "",
	var date: String = "",
	var id: Int = 0,
	var pdf: String = "",
	var title: String = "",
	var typeSrc: String = "",
	var updatedAt: String = ""
)
