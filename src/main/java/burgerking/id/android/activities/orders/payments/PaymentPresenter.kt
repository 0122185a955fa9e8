/*
 * Sends the payment screen's network requests and hands the results to a PaymentView.
 * loadStoreSettings fetches which payment methods a store allows, requestPreview asks the server
 * to price the cart with a coupon or promotion code, and placeOrder submits the order. placeOrder
 * and requestPreview each pick a delivery or a general orders endpoint from orderType, and
 * non-delivery requests add orderType.value as "type". Preview and order-add calls are logged
 * through AnalyticsLogger with the time the request was built. On success placeOrder saves the
 * order in Realm and clears the cart and checkout state before notifying the view.
 */
package burgerking.id.android.activities.orders.payments

import android.content.Context
import app.util.AnalyticsLogger
import app.util.AnalyticsTracker
import app.util.AppConstants
import app.util.CartStore
import app.util.ErrorMapper
import app.util.JsonUtils
import app.util.OrderPreferences
import app.util.OrderingApi
import app.util.PreferenceStore
import app.util.UserProfile
import app.util.UserSessionHelper
import burgerking.id.android.adapters.CouponAdapter
import burgerking.id.android.core.OmniEndPoint
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.model.LatLng
import io.realm.Realm
import app.network.ApiRequest
import app.network.ResponseListener
import org.json.JSONObject
import java.util.Date

class PaymentPresenter(private val context: Context, private val view: PaymentView, private val orderType: Order.Type) {

    /**
     * Only onError must be implemented. The other callbacks default to empty bodies, so a screen
     * overrides just the ones it uses.
     */
    interface PaymentView {
        fun onPaymentSettingsLoaded(paymentSettings: PaymentSettings) {}
        fun onOrderCreated(order: Order) {}
        fun onError(anError: ANError)
        fun onSuccessfulPreview(response: JSONObject, coupon: CouponAdapter.CouponItem?, promotionCode: String? = null){}
    }

    fun getContext(): Context {
        return context
    }

    fun getView(): PaymentView {
        return view
    }

    fun getOrderType(): Order.Type {
        return orderType
    }

    /**
     * location must be non-null for DELIVERY orders, because it is dereferenced when building the
     * body and again after success. Other order types ignore it.
     */
    fun placeOrder(
        location: LatLng?, address: String, deliveryNotes: String,
        tenderAmount: String, promotionCode: String, paymentMethod: Int,
        storeCode: String, buildNumber: Int
    ) {
        // Notes and items are read from CartStore at call time, so the body reflects the cart as
        // it is when the order is placed.
        val body = JSONObject()

        if (orderType === Order.Type.DELIVERY) {
            body.put("latitude", location!!.latitude)
            body.put("longitude", location.longitude)
        }

        body.put(
            "merchant",
            1
        )
        body.put(
            "notes",
            CartStore.getNotes(context)
        )
        body.put(
            "items",
            CartStore.toJsonArray()
        )
        body.put(
            "store",
            storeCode
        )
        body.put("payment_status", Order.REPOSITORY.PRIORITY_HIGH)
        body.put("payment_method", paymentMethod)
        body.put("promotion", promotionCode)
        // Every dot is removed, so "50.000" is sent as "50000".
        body.put("expected_tender_amount", tenderAmount.replace(".", ""))
        // Address and delivery notes are joined with a newline. Empty notes leave a trailing
        // newline.
        body.put("address", "$address\n$deliveryNotes")

        body.put(
            "channel",
            AppConstants.orderChannel
        )
        body.put(
            "fcm_key",
            PreferenceStore(context).getString("fcmToken")
        )
        body.put("app_build_number", buildNumber)

        // Only non-delivery orders get the "type" field, since the delivery endpoint is separate.
        val request: ApiRequest<*> = if (orderType === Order.Type.DELIVERY) {
            OrderingApi.buildPostRequest(context, "deliveries/add", body)
        } else {
            body.put("type", orderType.value)
            OrderingApi.buildPostRequest(context, "orders/add", body)
        }
        // Captured before sending so the log records when the request started.
        val date = Date()
        request.getAsJSONObject(object : ResponseListener {
            override fun onResponse(response: JSONObject) {
                var order: Order? = null
                // The order is built and stored inside a Realm transaction. The lambda cannot
                // return it, so it is assigned to the outer variable.
                Realm.getDefaultInstance().executeTransaction {
                    order = Order.REPOSITORY.createOrderFromJson(it, response)
                }

                // Only cash orders send purchase analytics and begin the payment event in this
                // callback.
                if (order!!.paymentMethod == Order.PaymentMethod.CASH.value.first) {
                    (order as Order).sendPurchaseAnalytics(context)
                    (order as Order).sendPurchaseToBranch(context)
                    AnalyticsTracker.beginPaymentEvent(
                        context,
                        (order as Order).grandTotal,
                        Order.PaymentMethod.CASH
                    )

                }

                // Cart and checkout state are cleared only after a successful response, so a
                // failed request leaves the cart in place for another attempt.
                OrderPreferences.clearCheckoutState(context)
                CartStore.clearCart(
                        context)

                // Delivery orders save the address, notes and location for reuse. Other types
                // clear the order preferences instead.
                if (getOrderType() === Order.Type.DELIVERY) {
                    UserSessionHelper.saveLastOrderLocation(context, address, deliveryNotes, location!!)
                } else {
                    OrderPreferences.clearOrderPrefs(context)
                }

                // A success is logged with a fixed status of 200, alongside the request body and
                // the parsed response.
                AnalyticsLogger.logOmniRequest(
                    OmniEndPoint.ORDER_ADD, request.url, JsonUtils.toMap(body), date, JsonUtils.toMap(response),
                    200,
                    UserProfile.getMobileNumber(context),
                    UserProfile.getEmail(context)
                )


                getView().onOrderCreated(order!!)
            }

            // On failure the error map and the error code are logged. The cart and preferences are
            // left unchanged.
            override fun onError(anError: ANError) {
                AnalyticsLogger.logOmniRequest(
                    OmniEndPoint.ORDER_ADD, request.url, JsonUtils.toMap(body), date,
                    ErrorMapper.toErrorMap(anError),
                    anError.errorCode,
                    UserProfile.getMobileNumber(context),
                    UserProfile.getEmail(context)
                )

                getView().onError(anError)
            }
        })
    }

    /**
     * Asks which payment methods the given store accepts for this order type and channel.
     */
    fun loadStoreSettings(storeCode: String) {
        val body = JSONObject()
        body.put("store", storeCode)
        body.put("order_type", orderType.value)
        body.put(
            "channel",
            AppConstants.orderChannel
        )
        OrderingApi.buildGetRequest(context, "payments/store-settings", body).getAsJSONObject(object : ResponseListener {
            override fun onResponse(response: JSONObject) {
                // org.json getJSONObject and getBoolean throw JSONException when a key is absent
                // or cannot be read as a boolean. Such a response throws out of onResponse instead
                // of reaching view.onError.
                val payment = response.getJSONObject("payment_settings")
                val paymentSettings = PaymentSettings(payment.getBoolean("cash_enabled"),
                    payment.getBoolean("ovo_enabled"),
                    payment.getBoolean("dana_enabled"),
                    payment.getBoolean("gopay_enabled"),
                    payment.getBoolean("shopee_enabled"),
                    payment.getBoolean("bca_va_enabled"),
                    payment.getBoolean("mandiri_va_enabled")
                )

                getView().onPaymentSettingsLoaded(paymentSettings)

            }

            override fun onError(anError: ANError) {
                getView().onError(anError)
            }
        })
    }

    /**
     * The caller's json is modified in place: promotion, channel and, for non-delivery, type are
     * added to it. A coupon's name takes precedence over promotionCode. With neither, promotion is
     * sent as an empty string.
     */
    fun requestPreview(json: JSONObject, coupon : CouponAdapter.CouponItem? = null, promotionCode:String = "") {

        if (coupon != null) {
            json.put("promotion", coupon.getName())
        } else {
            json.put("promotion", promotionCode)
        }
        json.put("channel", AppConstants.orderChannel)

        val request: ApiRequest<*> = if (orderType == Order.Type.DELIVERY) {
            OrderingApi.buildPostRequest(context, "deliveries/preview", json)
        } else {
            json.put("type", orderType.value)

            OrderingApi.buildPostRequest(context, "v2/orders/preview", json)
        }
        val date = Date()
        // The callback carries the request, body, start time and discount inputs so it can log the
        // call and report which discount was previewed.
        request.getAsJSONObject(OrderPreviewCallback(request, json, this, date, coupon, promotionCode))
    }

    /**
     * One flag per payment method, read from the server's payment_settings object.
     */
    class PaymentSettings(
        val isCashEnabled: Boolean,
        val isOvoEnabled: Boolean,
        val isDanaEnabled: Boolean,
        val isGopayEnabled: Boolean,
        val isShopeeEnabled: Boolean,
        val isBcaVaEnabled: Boolean,
        val isMandiriVaEnabled: Boolean
    )
    
    /**
     * Logs each preview outcome under CART_PREVIEW, then forwards it to the presenter's view.
     */
    class OrderPreviewCallback (
        private val request : ApiRequest<*>, 
        private val body : JSONObject,
        private val presenter : PaymentPresenter,
        private val date : Date,
        private val coupon: CouponAdapter.CouponItem?,
        private val promotionCode: String): ResponseListener {


        override fun onError(anError: ANError) {
            AnalyticsLogger.logOmniRequest(
                OmniEndPoint.CART_PREVIEW, request.url, JsonUtils.toMap(body), date,
                ErrorMapper.toErrorMap(anError),
                anError.errorCode,
                UserProfile.getMobileNumber(presenter.getContext()),
                UserProfile.getEmail(presenter.getContext())
            )

            presenter.getView().onError(anError)
        }

        override fun onResponse(response: JSONObject) {
            AnalyticsLogger.logOmniRequest(
                OmniEndPoint.CART_PREVIEW, request.url, JsonUtils.toMap(body), date, JsonUtils.toMap(response),
                200,
                UserProfile.getMobileNumber(presenter.getContext()),
                UserProfile.getEmail(presenter.getContext())
            )

            // With a coupon, the view gets the coupon. Otherwise it gets a null coupon together
            // with the promotion code, which may be empty.
            if (coupon != null){
                presenter.getView().onSuccessfulPreview(response, coupon)
            } else {
                presenter.getView().onSuccessfulPreview(response, null, promotionCode)
            }
        }

    }
}
