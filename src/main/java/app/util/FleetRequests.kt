/*
 * Builds a high-priority JSON POST to Server.fleetUrl plus the given path. The body comes from
 * BaseApiRequest.buildBody and the Authorization header is "session " plus the stored sessionKey.
 * The request is returned unsent, and the caller must execute it.
 */
package app.util

import android.content.Context
import burgerking.id.android.core.Server
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import org.json.JSONObject

class FleetRequests: BaseApiRequest() {
    companion object {
        fun buildPostRequest(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val body = BaseApiRequest.buildBody(context, params)
            val sessionKey = PreferenceStore(context).getString("sessionKey")
            return AndroidNetworking
                .post(Server.fleetUrl + url)
                .addHeaders("Authorization", "session $sessionKey")
                .addJSONObjectBody(body)
                .setPriority(Priority.HIGH)
                .build()
        }
    }

}
