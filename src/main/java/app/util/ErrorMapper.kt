package app.util

import com.androidnetworking.error.ANError
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses errorBody as a JSON object. A missing body or a JSONException yields an empty map
 * instead of throwing.
 */
internal fun ANError.toErrorMap(): Map<String, Any?> {
    return try {
        JSONObject(this.errorBody ?: "").toMap()
    } catch (e: JSONException) {
        emptyMap()
    }
}

object ErrorMapper {
    fun toErrorMap(error: ANError) = error.toErrorMap()
}
