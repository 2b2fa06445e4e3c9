/*
 * Stores and reads values in a private SharedPreferences file, named RefamPrefs unless another
 * name is given. Long, String, Int, Boolean and Float values go through the matching typed getter
 * or putter. Any other value is saved as a Gson JSON string and must be read back with
 * readNonPrimitiveValue and its Type.
 */
package com.galvarex.refam.managers

import android.content.Context
import com.google.gson.Gson
import java.lang.reflect.Type

class SharePreference(context: Context, preferenceFile: String = SHARED_PREFS_REFAM) : PreferenceHelper {
    companion object {
        /**
         * Name of the preferences file
         */
        const val SHARED_PREFS_REFAM = "RefamPrefs"
    }


    /**
     * Grab to the shared preferences
     */
    private val prefs = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)

    override fun <T> readValue(name: String, defaultValue: T): T {
        // The runtime type of defaultValue picks the getter, so readValue("n", 0) reads an Int
        // while readValue("n", 0L) reads a Long. A stored value of another type makes that getter
        // throw ClassCastException.
        val prefsValue = when (defaultValue) {
            is Long -> prefs.getLong(name, defaultValue)
            is String -> prefs.getString(name, defaultValue)!!
            is Int -> prefs.getInt(name, defaultValue)
            is Boolean -> prefs.getBoolean(name, defaultValue)
            is Float -> prefs.getFloat(name, defaultValue)
            else -> throw IllegalArgumentException(
                    "This value cannot be read this way, try reading it with SharePreference.readNonPrimitiveValue"
            )
        }
        return prefsValue as T
    }

    override fun <T> readNonPrimitiveValue(name: String, defaultValue: T, type: Type): T {
        // When Gson yields null, the caller's default is returned instead.
        val value: T? = Gson().fromJson<T>(prefs.getString(name, ""), type)
        return value ?: defaultValue
    }

    override fun <T> saveValue(name: String, value: T) {
        val editor = prefs.edit()
        when (value) {
            is Long -> editor.putLong(name, value)
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Float -> editor.putFloat(name, value)
            else -> {
                // If it's some other value than the basic datatypes, I'll make a json
                val json = Gson().toJson(value)
                editor.putString(name, json)
            }
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply()
    }

    override fun removeValue(name: String) {
        prefs.edit().remove(name).apply()
    }
}
