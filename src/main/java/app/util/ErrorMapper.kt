package app.util

import com.androidnetworking.error.ANError
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses a() as a JSON object. A JSONException yields an empty map instead of throwing.
 */
internal fun ANError.toErrorMap(): Map<String, Any?> {
    return try {
        JSONObject(this.a()).toMap()
    } catch (e: JSONException) {
        emptyMap()
    }
}
