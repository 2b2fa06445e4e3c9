/*
 * Describes a gallery item as eleven string fields, each defaulting to an empty string, so it can
 * be built with no arguments.
 */
package com.galvarex.refam.model

data class ItemGallery(
	var category: String = "",
	var createdAt: String = "",
	var date: String = "",
	var explorerId: String = "",
	var id: String = "",
	var magazine: String = "",
	var name: String = "",
	var route: String = "",
	var size: String = "",
	var status: String = "",
	var updatedAt: String = ""
)
