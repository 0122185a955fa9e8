package app.util

import android.content.Context
import burgerking.id.android.core.Server
import com.androidnetworking.common.Priority
import org.json.JSONObject

class FleetRequests: BaseApiRequest() {
    companion object {
        /**
         * Targets Server.fleetUrl + url with high priority and the header "Authorization: session
         * <sessionKey>", using the stored session key.
         */
        fun buildPostRequest(context: Context, url: String, params: JSONObject?): j2.a_2<*> {
            val body = BaseApiRequest.buildBody(context, params)
            val sessionKey = PreferenceStore(context).getString("sessionKey")
            return h2.a_2
                .c(Server.fleetUrl + url)
                .s("Authorization", "session $sessionKey")
                .t(body)
                .v(Priority.HIGH)
                .u()
        }
    }

}
