/*
 * Requests a payment checkout URL for an order by POSTing the order number and a fixed merchant
 * value through OrderingApi. The JSON response or network error is handed to the caller's listener
 * asynchronously, after requestCheckoutUrl has already returned.
 */
package app.util

import android.content.Context
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

object CheckoutApi {
    fun requestCheckoutUrl(context: Context, order: Order, digitalPaymentListener: DigitalPaymentListener) {
        val params = JSONObject()

        params.put("merchant", 1)
        params.put("number", order.number)

        val endPoint = "payments/dana/get-checkout-url"

        OrderingApi
            .buildPostRequest(context, endPoint, params)
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onError(error: ANError?) {
                    // The error is force-unwrapped, so a null ANError would throw here instead of
                    // reaching the listener.
                    digitalPaymentListener.onError(error!!)
                }

                override fun onResponse(response: JSONObject) {
                    digitalPaymentListener.onSuccess(response)
                }
            })
    }

    /**
     * Callback contract for requestCheckoutUrl. onSuccess gets the raw response object, and
     * callers must read the URL out of it themselves.
     */
    interface DigitalPaymentListener {
        fun onSuccess(response: JSONObject)

        fun onError(error: ANError)
    }
}
