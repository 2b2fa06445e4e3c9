package com.galvarex.refam.managers

import java.lang.reflect.Type

/**
 * Helper to work with shared preferences
 */
interface PreferenceHelper {
    /**
     * Reads a value give a key and a default value
     * @param name name of the value
     * @param defaultValue default if not exist ONLY works with [Long] [String] [Int] [Boolean] [Float]
     * @return Read value or default value
     */
    fun <T> readValue(name: String, defaultValue: T): T

    /**
     * Reads a no primitive value from the preferences
     * @param name name of the variable
     * @param defaultValue variable to be returned if doesn't exist
     * @param type type of the value
     * @return Value read or default value
     */
    fun <T> readNonPrimitiveValue(name: String, defaultValue: T, type: Type): T

    /**
     * Long, String, Int, Boolean and Float are stored natively; anything else is stored as JSON
     * and read back with readNonPrimitiveValue.
     */
    fun <T> saveValue(name: String, value: T)

    fun removeValue(name: String)
}
