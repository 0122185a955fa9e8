/*
 * Runs a payment for an order against the payments/ovo endpoints and reports each outcome through
 * OvoPaymentView. requestPayment sends the payment request and, 500 ms later and without waiting
 * for its answer, starts pollPaymentStatus, which asks get-status once a second until the status
 * is 1 or a request fails. checkOrderStatus polls the order itself in the same way and sorts the
 * result into a changed payment status, a known failure code or another retry. Retries are posted
 * to the main looper, and the orders are read from and written to Realm.
 */
package app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import io.realm.Realm
import org.json.JSONObject

class OvoPaymentManager(private val context: Context, val view: OvoPaymentView) {
    interface OvoPaymentView {
        fun onRequestSucceeded()

        fun onRequestFailed(error: ANError)

        fun onError(error: ANError)

        fun onPaymentSuccess()

        fun onPaymentPending()

        fun onPaymentFailed(errorCode: String)
    }

    /**
     * The payment request and the status polling run side by side: the delayed poll is scheduled
     * before the request is sent and does not depend on its response.
     */
    fun requestPayment(order: Order) {
        val data = JSONObject()
        data.put("merchant", 1)
        data.put("number", order.number)

        val request = OrderingApi.buildPostRequest(context, "payments/ovo/request-payment", data)

        Handler(Looper.getMainLooper()).postDelayed({ pollPaymentAfterDelay(this, order) }, 500)

        request.getAsJSONObject(
            object : JSONObjectRequestListener {
                override fun onError(error: ANError) {
                    view.onRequestFailed(error)
                }

                override fun onResponse(response: JSONObject) {
                    // The returned order JSON is saved to Realm inside a transaction before the
                    // view is told the request succeeded.
                    val realm = Realm.getDefaultInstance()
                    realm.executeTransaction {
                        val orderJson = response.getJSONObject("order")
                        Order.REPOSITORY.createOrderFromJson(realm, orderJson)
                    }

                    view.onRequestSucceeded()
                }
            })
    }

    /**
     * Throws NullPointerException when no local order has this number. Any status other than 1
     * schedules another check one second later; only success or a network error ends the loop.
     */
    fun pollPaymentStatus(orderNumber: String) {
        val order = Order.REPOSITORY.findOrderByNumber(orderNumber)

        val data = JSONObject()
        data.put("merchant", 1)
        data.put("number", order!!.number)

        OrderingApi.buildPostRequest(context, "payments/ovo/get-status", data).getAsJSONObject(
            object :
                JSONObjectRequestListener {
                override fun onError(error: ANError) {
                    view.onError(error)
                }

                override fun onResponse(response: JSONObject) {
                    if (response.getInt("status") == 1) {
                        view.onPaymentSuccess()
                    } else {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            pollPaymentStatus(
                                orderNumber
                            )
                        }, 1000)
                    }
                }
            })
    }

    /**
     * Compares the server's payment_status with the local order, reports the result and polls
     * again when neither case applies.
     */
    fun checkOrderStatus(orderNumber: String) {
        val order = Order.REPOSITORY.findOrderByNumber(orderNumber)

        val data = JSONObject()
        data.put("number", order!!.number)

        OrderingApi.buildPostRequest(context, "orders/get-status", data).getAsJSONObject(
            object :
                JSONObjectRequestListener {
                private fun pollAgain(ovoPaymentManager: OvoPaymentManager, number: String) {
                    ovoPaymentManager.checkOrderStatus(number)
                }

                override fun onError(error: ANError) {
                    view.onError(error)
                }

                override fun onResponse(response: JSONObject) {
                    val realm = Realm.getDefaultInstance()
                    val orderJson = response.getJSONObject("order")

                    // A payment status that differs from the local one is saved and reported as
                    // pending. Example: local 0, server 1 leads to onPaymentPending.
                    if (orderJson.getInt("payment_status") != order.paymentStatus) {
                        realm.executeTransaction { updateOrderStatus(order, orderJson, realm) }

                        view.onPaymentPending()
                    } else if (orderJson.getString("payment_error_code") == "payment_failed" ||
                        orderJson.getString("payment_error_code") == "payment_canceled" ||
                        orderJson.getString("payment_error_code") == "aquisition_error"
                    ) {
                        val errorCode = orderJson.getString("payment_error_code")
                        view.onPaymentFailed(errorCode)
                    } else {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            pollAgain(
                                this@OvoPaymentManager,
                                orderNumber
                            )
                        }, 1000)
                    }
                    // Runs after every branch, including the transaction in the first one.
                    realm.close()
                }

                // Called inside the transaction above; it writes both status and payment_status
                // from the server JSON onto the local order.
                private fun updateOrderStatus(
                    order: Order,
                    json: JSONObject,
                    realm: Realm
                ) {
                    order.status = json.getInt("status")
                    order.paymentStatus = json.getInt("payment_status")
                    realm.insertOrUpdate(order)
                }
            })
    }

    companion object {
        /**
         * Forwards only the order number; the 500 ms wait comes from the postDelayed call in
         * requestPayment.
         */
        fun pollPaymentAfterDelay(ovoPaymentManager: OvoPaymentManager, order: Order) {
            ovoPaymentManager.pollPaymentStatus(order.number)
        }
    }
}
