/*
 * Posts an order id to two delivery-task endpoints. One fetches live tracking details and stores
 * them on the Realm order before telling the view; the other requests a delivery retry and reports
 * success or error to the view.
 */
package app.orders

import android.content.Context
import app.util.FleetRequests
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import io.realm.Realm
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class DeliveryTaskPresenter(val context: Context, val view: DeliveryTaskView) {
    fun fetchDeliveryTracking(order: Order) {
        val body = JSONObject()
        body.put("order", order.id)
        // live_tracking_url
        val link = "delivery-tasks/by-order"
        FleetRequests.buildPostRequest(context, link, body).getAsJSONObject(object : JSONObjectRequestListener {
            // Errors are dropped here: the view is not notified and the order stays unchanged.
            override fun onError(error: ANError?) {}

            override fun onResponse(response: JSONObject) {
                // If any of the four keys is missing, getString throws inside the transaction, and
                // Realm then cancels it, so no field is written.
                val realm = Realm.getDefaultInstance()
                realm.executeTransaction {
                    // The tracking URL goes into driverNote; code that reads these four Order
                    // fields gets delivery data, not what their names suggest.
                    order.driverNote = response.getString("live_tracking_url")
                    order.cancelReason = response.getString("driver_name") // driver name
                    order.customerNote = response.getString("driver_phone") // driver phone
                    order.voucherCode = response.getString("driver_picture_url") // driver photo url
                    realm.insertOrUpdate(order)
                }
                view.onTrackingUpdated()
            }
        })
    }

    fun retryDelivery(order: Order) {
        val body = JSONObject()
        body.put("order", order.id)

        val link = "delivery-tasks/retry"
        FleetRequests.buildPostRequest(context, link, body).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(error: ANError?) {
                view.onError(error!!)
            }

            override fun onResponse(response: JSONObject) {
                view.onRetrySuccess()
            }
        })
    }

    interface DeliveryTaskView {
        fun onTrackingUpdated()
        fun onError(error: ANError)
        fun onRetrySuccess()
    }
}
