/*
 * Builds requests for the loyalty API with Server.crmUrl as the base, through BaseApiRequest's get
 * and post, so the token param and the session header are added in the same way.
 */
package app.util

import android.content.Context
import burgerking.id.android.core.Server
import com.androidnetworking.common.ANRequest
import org.json.JSONObject

/**
 * Builds the loyalty API's requests (rewards, vouchers, pop-ups, redemptions, devices) on
 * Server.crmUrl, the way BaseApiRequest does.
 */
class StampsApiRequest : BaseApiRequest() {
    companion object {
        fun buildGetRequest(context: Context, path: String, params: JSONObject?): ANRequest<*> =
            BaseApiRequest.get(context, Server.crmUrl + path, params)

        /**
         * noAuth is left at its default, so every loyalty POST carries the session header.
         */
        fun buildPostRequest(context: Context, path: String, params: JSONObject?): ANRequest<*> =
            BaseApiRequest.post(context, Server.crmUrl + path, params)

        /**
         * Builds exactly the same request as buildPostRequest.
         */
        fun createRequest(context: Context, path: String, params: JSONObject?): ANRequest<*> =
            buildPostRequest(context, path, params)
    }
}
