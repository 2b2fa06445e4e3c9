package com.galvarex.refam.network

import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * The server's JSON error body, or an empty object when the body is missing, unreadable or not a
 * JSON object (a gateway's HTML page, say), so callers read its fields with a fallback.
 */
fun ResponseBody?.errorJson(): JSONObject = try {
    JSONObject(this?.charStream()?.readText() ?: "")
} catch (e: Exception) {
    JSONObject()
}
