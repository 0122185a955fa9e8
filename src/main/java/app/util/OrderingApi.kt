/*
 * Builds authenticated GET and POST requests against the Server.omniUrl base. Both builders first
 * add the token via withToken, then read the session key from PreferenceStore and send it as an
 * Authorization header at high priority. GET puts the parameters into the query string, while POST
 * sends them as a JSON body. The returned ANRequest is not yet run; callers such as CheckoutApi
 * start it by attaching a listener.
 */
package app.util

import android.content.Context
import burgerking.id.android.core.Server
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import java.net.URLEncoder
import org.json.JSONObject

class OrderingApi: BaseApiRequest() {
    companion object {

        /**
         * A non-null argument is changed in place and returned, so the caller's own JSONObject
         * also gains the token key. A null argument yields a new object holding only the token.
         */
        fun withToken(params: JSONObject?): JSONObject {
            val finalParams = params ?: JSONObject()

            finalParams.put("token", "YOUR_API_TOKEN")

            return finalParams
        }

        fun buildGetRequest(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val tokenParams = withToken(params)

            // The URL always ends in '?' followed by one key=value& per entry, keeping a trailing
            // '&'. For example, {a: 1} adds a=1& next to token=…&, in whatever order keys() gives.
            var requestUrl = Server.omniUrl + url + "?"

            for (key in tokenParams.keys()) {
                val value = tokenParams.get(key)

                // A Collection value repeats its key once per element, so ids=[3,4] becomes
                // ids=3&ids=4&. Any other value, including a JSONArray, is URL-encoded from its
                // toString(). Keys are never encoded.
                if (value is Collection<*>) {
                    for (element in value) {
                        requestUrl += "$key=" + URLEncoder.encode(element.toString(), "UTF-8") + "&"
                    }
                } else {
                    requestUrl += "$key=" + URLEncoder.encode(tokenParams.get(key).toString(), "UTF-8") + "&"
                }
            }

            // getString returns an empty string when no session is stored, so the header is then
            // sent as "session " rather than being left out.
            val sessionKey = PreferenceStore(context).getString("sessionKey")

            return AndroidNetworking.get(requestUrl)
                .addHeaders("Authorization", "session $sessionKey")
                .setPriority(Priority.HIGH)
                .build()
        }

        fun buildPostRequest(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val tokenParams = withToken(params)

            val sessionKey = PreferenceStore(context).getString("sessionKey")

            // No query string is built here; the token travels inside the JSON body along with the
            // other fields.
            return AndroidNetworking.post(Server.omniUrl + url)
                .addHeaders("Authorization", "session $sessionKey")
                .addJSONObjectBody(tokenParams)
                .setPriority(Priority.HIGH)
                .build()
        }
    }
}
