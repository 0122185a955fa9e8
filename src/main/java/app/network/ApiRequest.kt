package app.network

import com.androidnetworking.common.ANRequest

/**
 * The app's name for a built request, as the request builders return it.
 */
typealias ApiRequest<T> = ANRequest<T>
