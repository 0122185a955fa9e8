/*
 * Builds requests for the core API and reports their errors. buildGetRequest and buildPostRequest
 * prepend Server.apiUrl and pass the request to get or post. Those two run the params through
 * buildBody so that the token is added, attach the session header and set HIGH priority. When a
 * request fails, callers hand the ANError to handleError, which shows a message in the way the
 * context allows. StampsApiRequest reuses get and post with another base URL.
 */
package app.util

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import burgerking.id.android.core.Server
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Builds the core API's requests on Server.apiUrl and shows request errors. Every request carries
 * the token param and the header "Authorization: session <sessionKey>", as OrderingApi's do.
 */
open class BaseApiRequest {
    companion object {
        /**
         * The context is not used here. All params pass through OrderingApi.withToken, so GET
         * queries and POST bodies carry the same token param.
         */
        fun buildBody(context: Context, params: JSONObject?): JSONObject = OrderingApi.withToken(params)

        fun buildGetRequest(context: Context, path: String, params: JSONObject? = null): ANRequest<*> =
            get(context, Server.apiUrl + path, params)

        /**
         * noAuth leaves out the session header, for login, registration and phone validation.
         */
        fun buildPostRequest(context: Context, path: String, params: JSONObject?, noAuth: Boolean = false): ANRequest<*> =
            post(context, Server.apiUrl + path, params, noAuth)

        /**
         * Params go in the URL as in OrderingApi.buildGetRequest: a collection repeats its key,
         * and only values are URL-encoded.
         */
        fun get(context: Context, url: String, params: JSONObject?): ANRequest<*> {
            val body = buildBody(context, params)
            // Keys are joined as they are, without encoding. A value {"q": "big burger"} becomes
            // q=big+burger, because URLEncoder writes a space as "+".
            val query = body.keys().asSequence().flatMap { k ->
                val v = body.get(k)
                (if (v is Collection<*>) v.asSequence() else sequenceOf(v))
                    .map { "$k=" + URLEncoder.encode(it.toString(), "UTF-8") }
            }.joinToString("&")
            // The query is appended after "?" even when it is empty.
            return AndroidNetworking.get("$url?$query")
                .addHeaders("Authorization", "session " + PreferenceStore(context).getString("sessionKey"))
                .setPriority(Priority.HIGH)
                .build()
        }

        fun post(context: Context, url: String, params: JSONObject?, noAuth: Boolean = false): ANRequest<*> {
            val builder = AndroidNetworking.post(url)
            // The header value is read from PreferenceStore each time a request is built, so a
            // newly saved session key applies to the next request.
            if (!noAuth) builder.addHeaders("Authorization", "session " + PreferenceStore(context).getString("sessionKey"))
            return builder.addJSONObjectBody(buildBody(context, params))
                .setPriority(Priority.HIGH)
                .build()
        }

        fun handleError(context: Context, error: ANError) = handleError(context, error.errorCode, error.errorBody)

        /**
         * message is the error body. Its "error_message" is shown, or a general text when the body
         * has none; in a dialog over a running activity, else in a toast.
         */
        fun handleError(context: Context, statusCode: Int, message: String?) {
            // A null body is parsed as "", which throws JSONException and falls through to the
            // general text. A body without "error_message" gives "" from optString and ends the
            // same way.
            val text = try {
                JSONObject(message ?: "").optString("error_message")
            } catch (e: JSONException) {
                ""
            }.ifEmpty { "Sorry, we had trouble to processing your request, please try again later." }
            // A dialog needs a live activity. A finishing activity, or a context that is not an
            // AppCompatActivity, gets a toast instead.
            if (context is AppCompatActivity && !context.isFinishing) {
                DialogHelper.showErrorDialog(context, text)
            } else {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            }
        }
    }
}
