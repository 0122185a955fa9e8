package app.network

import com.androidnetworking.interfaces.JSONObjectRequestListener

/**
 * The app's name for a request's JSON listener: onResponse(JSONObject) and onError(ANError).
 */
typealias ResponseListener = JSONObjectRequestListener
