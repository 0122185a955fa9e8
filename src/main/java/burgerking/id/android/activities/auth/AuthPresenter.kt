/*
 * Sends authentication requests as POST calls built by BaseApiRequest (password change, login,
 * registration, phone validation, OTP resend and OTP validation) and reports each outcome to an
 * AuthView. Methods that take the raw OkHttp response read the body and the session_key header in
 * a coroutine on the shared IO scope, then switch to the main dispatcher before calling the view.
 * The JSON-listener methods call the view directly from the listener callback. Network-level
 * failures reported by the library as ANError go straight to onError.
 */
package burgerking.id.android.activities.auth

import android.content.Context
import app.util.BaseApiRequest
import app.util.parseResponseJson
import com.androidnetworking.error.ANError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import okhttp3.Response
import org.json.JSONObject

class AuthPresenter(
        val context: Context,
        val view: AuthView
) {
    /**
     * Every launch in this class uses this one scope, whose default dispatcher is IO; nothing in
     * the class cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Only onError has no default body, so an implementer must override it and may skip any
     * callback its screen does not need.
     */
    interface AuthView {
        fun onLoginSuccess(response: JSONObject, sessionKey: String?) {}
        fun onServerError(responseCode : Int, response: String?) {}
        fun onError(error: ANError)
        fun onPhoneValidated(response: JSONObject) {}
        fun onOtpValidated(response: JSONObject, sessionKey: String?) {}
        fun onRegisterSuccess(response: JSONObject, sessionKey: String?) {}
        fun onOtpResent() {}
        fun onSessionKey(sessionKey: String?) {}
    }

    /**
     * The new password goes twice, as new_password1 and new_password2, so the server can compare
     * them. Unlike the other requests here, it is built without the fourth true argument to
     * buildPostRequest.
     */
    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String){
        val params = JSONObject()
        params.put("old_password", oldPassword)
        params.put("new_password1", newPassword)
        params.put("new_password2", confirmPassword)
        val request = BaseApiRequest.buildPostRequest(context, "auth/password/change", params)
        request.getAsOkHttpResponse(object : OkHttpResponseListener {
            override fun onError(anError: ANError) {
                view.onError(anError)
            }

            override fun onResponse(response: Response) {
                // No dispatcher is given, so this runs on the scope's IO dispatcher, which keeps
                // the blocking body read off the main thread.
                scope.launch {
                    // When isSuccessful is false, the code and the text from body?.string() go to
                    // onServerError. That text is null whenever body is null.
                    if(response.isSuccessful){
                        // On success, only this header is passed on and the body is never read. If
                        // the header is absent, onSessionKey receives null.
                        val sessionKey = response.headers["session_key"]
                        withContext(Dispatchers.Main){
                            view.onSessionKey(sessionKey)
                        }
                    }else{
                        val responseCode = response.code
                        val responseString = response.body?.string()
                        withContext(Dispatchers.Main){
                            view.onServerError(responseCode, responseString)
                        }
                    }
                }
            }

        })
    }

    fun login(mobileNumber: String, password: String) {
        val params = JSONObject()
        params.put("mobile_number", mobileNumber)
        params.put("password", password)
        // On success, the parsed body and the session_key header both go to onLoginSuccess.
        val request = BaseApiRequest.buildPostRequest(context, "auth/login", params, true)
        request.getAsOkHttpResponse(object : OkHttpResponseListener {
            override fun onError(anError: ANError) {
                view.onError(anError)
            }

            override fun onResponse(response: Response) {
                // Dispatchers.IO here is the same dispatcher the scope already defaults to. The
                // isSuccessful check therefore runs inside the coroutine rather than on the
                // listener thread.
                scope.launch(Dispatchers.IO) {
                    if(response.isSuccessful) {
                        val jsonObject = response.parseResponseJson()
                        val sessionKey = response.headers["session_key"]
                        withContext(Dispatchers.Main) {
                            view.onLoginSuccess(jsonObject, sessionKey)
                        }
                    }
                    else{
                        val responseCode = response.code
                        val responseString = response.body?.string()
                        withContext(Dispatchers.Main){
                            view.onServerError(responseCode, responseString)
                        }
                    }
                }

            }

        })
    }

    /**
     * gender and registrationMethod are put as JSON numbers. birthday is sent exactly as the
     * caller formats it, with no conversion here.
     */
    fun register(mobileNumber: String, name: String, email:String, birthday:String, gender:Int, password:String, registrationMethod:Int) {
        val params = JSONObject()
        params.put("mobile_number", mobileNumber)
        params.put("name", name)
        params.put("email", email)
        params.put("birthday", birthday)
        params.put("gender", gender)
        params.put("password",password)
        params.put("registration_method",registrationMethod)
        val request = BaseApiRequest.buildPostRequest(context, "auth/register-with-password", params, true)
        request.getAsOkHttpResponse(object : OkHttpResponseListener {
            override fun onError(anError: ANError) {
                view.onError(anError)
            }

            override fun onResponse(response: Response) {
                // Parsing the body and reading session_key run inside a coroutine on scope, as in
                // validateOTP; the view is called on the main thread, as in login.
                if(response.isSuccessful) {

                    // parseResponseJson reads the body, so it runs in the coroutine, not on the
                    // listener thread.
                    scope.launch {
                        val jsonObject = response.parseResponseJson()
                        val sessionKey = response.headers["session_key"]
                        withContext(Dispatchers.Main) {
                            view.onRegisterSuccess(jsonObject, sessionKey)
                        }
                    }
                }
                else {
                    scope.launch {
                        val responseCode = response.code
                        val responseString = response.body?.string()
                        withContext(Dispatchers.Main) {
                            view.onServerError(responseCode, responseString)
                        }
                    }
                }
            }

        })
    }

    /**
     * Posts the same endpoint with the same body as validatePhoneRegistration. This one ignores
     * the response content and only signals onOtpResent. The request is built and started inside a
     * coroutine on the scope.
     */
    fun resendOTP(mobileNumber: String) {
        val params = JSONObject()
        params.put("mobile_number", mobileNumber)
        scope.launch {
            val request = BaseApiRequest.buildPostRequest(context,"auth/validate-phone-registration", params, true)
            request.getAsJSONObject(object : JSONObjectRequestListener {
                override fun onError(anError: ANError) {
                    view.onError(anError)
                }

                // The response is nullable here and is never read. Any non-error reply counts as a
                // resend, and the view is called without switching to the main dispatcher.
                override fun onResponse(response: JSONObject?) {
                    view.onOtpResent()
                }
            })
        }
    }

    /**
     * Passes the parsed JSON reply straight to onPhoneValidated from the listener callback. No
     * session_key header is read, because a JSON listener does not expose headers.
     */
    fun validatePhoneRegistration(mobileNumber: String) {
        val params = JSONObject()
        params.put("mobile_number", mobileNumber)
        val request = BaseApiRequest.buildPostRequest(context,"auth/validate-phone-registration", params, true)
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError) {
                view.onError(anError)
            }

            override fun onResponse(response: JSONObject) {
                view.onPhoneValidated(response)
            }
        })
    }

    /**
     * Sends the otp together with the number it was issued for. A successful reply yields the
     * parsed body and the session_key header, as in register.
     */
    fun validateOTP(otp: String, mobileNumber: String) {
        val params = JSONObject()
        params.put("otp", otp)
        params.put("mobile_number", mobileNumber)
        val request = BaseApiRequest.buildPostRequest(context, "auth/validate-registration-otp", params, true)
        request.getAsOkHttpResponse(object : OkHttpResponseListener {
            override fun onError(anError: ANError) {
                view.onError(anError)
            }

            override fun onResponse(response: Response) {
                // The status is checked on the listener thread before any coroutine starts, so
                // only the body read and header lookup run on the IO scope.
                if(response.isSuccessful) {
                    scope.launch {
                        val jsonObject = response.parseResponseJson()
                        val sessionKey = response.headers["session_key"]
                        withContext(Dispatchers.Main) {
                            view.onOtpValidated(jsonObject, sessionKey)
                        }
                    }
                }
                else {
                    scope.launch {
                        val responseCode = response.code
                        // The code is read before the body is consumed. responseString is null
                        // when the response has no body.
                        val responseString = response.body?.string()
                        withContext(Dispatchers.Main) {
                            view.onServerError(responseCode, responseString)
                        }
                    }
                }
            }

        })
    }


}
