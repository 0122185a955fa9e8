/*
 * Converts org.json values into plain Kotlin collections. toMap and toList call each other to
 * convert nested objects and arrays at any depth.
 */
package app.util

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.hasNonNullKey(key: String): Boolean {
    return this.has(key) && !this.isNull(key)
}

/**
 *  Helper extension functions to convert JSON Objects to Maps.
 */

fun JSONArray.toList(): List<Any> {
    // Unlike toMap, JSONObject.NULL elements are kept as they are, since the list's element type
    // does not allow null.
    val list = mutableListOf<Any>()
    for (i in 0 until length()) {
        var value = get(i)
        if (value is JSONArray) {
            value = value.toList()
        } else if (value is JSONObject) {
            value = value.toMap()
        }
        list.add(value)
    }
    return list
}

fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    keys().forEach {
        var value: Any? = get(it)
        if (value is JSONArray) {
            value = value.toList()
        } else if (value is JSONObject) {
            value = value.toMap()
        } else if (value == JSONObject.NULL) value = null
        map[it] = value
    }
    return map
}

object JsonUtils {
    fun hasNonNullKey(json: JSONObject, key: String) = json.hasNonNullKey(key)
    fun toMap(json: JSONObject) = json.toMap()
}
