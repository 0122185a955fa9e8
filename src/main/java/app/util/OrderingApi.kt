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
         * Puts the token into the caller's object itself, or into a new object when params is
         * null.
         */
        fun withToken(params: JSONObject?): JSONObject {
            val finalParams = params ?: JSONObject()

            finalParams.put("token", "YOUR_API_TOKEN")

            return finalParams
        }

        fun buildGetRequest(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val _params = withToken(params)

            var _url = Server.omniUrl + url + "?"

            // Every pair ends with '&', so the URL keeps a trailing '&'. The token key means the
            // loop never runs empty.
            for (k in _params.keys()) {
                val v = _params.get(k)

                // Collection values repeat the key once per element, e.g. id=[1,2] gives
                // id=1&id=2&. Only values are URL-encoded, not keys.
                if (v is Collection<*>) {
                    for (i in v) {
                        _url += "$k=" + URLEncoder.encode(i.toString(), "UTF-8") + "&"
                    }
                } else {
                    _url += "$k=" + URLEncoder.encode(_params.get(k).toString(), "UTF-8") + "&"
                }
            }

            // A missing session key reads as "", so the header becomes just "session ".
            val _sessionKey = PreferenceStore(context).getString("sessionKey")

            return AndroidNetworking.get(_url)
                .addHeaders("Authorization", "session $_sessionKey")
                .setPriority(Priority.HIGH)
                .build()
        }

        /**
         * Params go in the body rather than the URL. The token is added the same way as for GET.
         */
        fun buildPostRequest(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val _params = withToken(params)

            val _sessionKey = PreferenceStore(context).getString("sessionKey")

            return AndroidNetworking.post(Server.omniUrl + url)
                .addHeaders("Authorization", "session $_sessionKey")
                .addJSONObjectBody(_params)
                .setPriority(Priority.HIGH)
                .build()
        }
    }
}
