/*
 * Stores a customer order as a Realm object and converts it from server JSON. Data comes in
 * through the companion: syncOrders posts a request, and its callback opens a write transaction
 * and passes the orders array to mergeOrdersFromJson. That method updates each stored order whose
 * id matches and creates the rest; both paths end in insertOrUpdate. The enums turn the raw
 * integer codes kept in the fields into named states. Some lookups throw on an unknown code, while
 * others fall back to a default or null. Query helpers read the default Realm, and two methods
 * report a purchase to analytics services.
 */
package burgerking.id.android.models

import android.content.Context
import android.os.Bundle

import app.data.realm.OrderEvent
import app.data.realm.OrderItem

import com.androidnetworking.error.ANError
import com.google.firebase.analytics.FirebaseAnalytics

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

import java.util.Date

import kotlin.Pair

import app.network.ResponseListener

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.OrderingApi
import app.util.ParticipationHelper
import app.util.AppUtils

/**
 * Realm persists every field, and id is the primary key, so insertOrUpdate with an existing id
 * overwrites that row. The lateinit fields number, tableNumber, created and items are set by the
 * JSON loaders; reading them on a fresh Order() before that throws.
 */
open class Order : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    lateinit var number: String
    var total: Double = 0.0
    var tax: Double = 0.0
    var serviceCharge: Double = 0.0
    var deliverySurcharge: Double = 0.0
    var grandTotal: Double = 0.0
    var deliveryFee: Double = 0.0
    var takeawayFee: Double = 0.0
    var discountValue = 0.0
    var expectedTenderAmount: Double? = 0.0
    lateinit var tableNumber: String
    var notes: String? = ""
    var status: Int = 0
    var statusText: String? = ""

    var storeName: String? = ""
    var storeCode: String = ""
    var storePhone: String? = ""
    var promotionCode: String? = ""
    var promotionName: String? = ""
    var kitchenNote: String? = ""
    var receiptNumber: String? = ""

    var scheduledAt: Date? = null

    var stampsEarned: Int? = 0
    lateinit var created: Date
    /**
     * Raw code matching PaymentMethod.value.first; the loaders store -1 when the server sends
     * none.
     */
    var paymentMethod: Int = 0
    /**
     * Raw code matching PaymentStatus.value, expected in 0 to 5.
     */
    var paymentStatus: Int = 0
    /**
     * Raw code matching DeliveryStatus.value; it stays 0 until the server sends one.
     */
    var deliveryStatus: Int = 0
    var deliveryAddress: String? = ""
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    /**
     * Derived from deliveryStatus by the JSON loaders: 2 for completed or cancelled, otherwise 1.
     * buildSortedOrderQuery sorts it ascending, so open orders come first.
     */
    var priority: Int = 0
    /**
     * Defaults to delivery (1) and keeps that value when the JSON type is null or absent.
     */
    var type: Int = Type.DELIVERY.value

    lateinit var items: RealmList<OrderItem>
    /**
     * Realm fills this from every OrderEvent whose order field points here. It is never written
     * directly, so an event is attached by setting that link.
     */
    @LinkingObjects("order")
    val logs: RealmResults<OrderEvent>? = null

    /**
     * Stays null unless delivery_info carries delivery_task_status.
     */
    var deliveryTaskStatus: Int? = null

    var driverNote: String? = ""
    var cancelReason: String? = ""
    var customerNote: String? = ""
    var voucherCode: String? = ""

    /**
     * Logs a Firebase "purchase" event with fixed currency IDR. The values come from the current
     * fields, so it should be called after the order is loaded.
     */
    fun sendPurchaseAnalytics(context: Context) {
        val params = Bundle()
        params.putString("coupon", promotionName)
        params.putString("currency", "IDR")
        params.putDouble("shipping", deliveryFee)
        params.putDouble("tax", tax)
        params.putString("transaction_id", number)
        params.putDouble("value", grandTotal)

        FirebaseAnalytics.getInstance(context).logEvent("purchase", params)
    }

    /**
     * Sends the same purchase figures to Branch, with a content item built by AppUtils for the
     * path "purchase/<number>".
     */
    fun sendPurchaseToBranch(context: Context) {
        val universalObject = AppUtils.createBranchObject("Purchase", "User doing purchase", "purchase/$number")
        BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).setCoupon(promotionName).setShipping(deliveryFee).setTax(tax).setTransactionID(number).setRevenue(grandTotal).addContentItems(universalObject).setCurrency(CurrencyType.IDR).logEvent(context)
    }

    /**
     * Picks by array position, not by value. This agrees with getPaymentStatus only because the
     * PaymentStatus values run 0 to 5 in declaration order. A code outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getPaymentStatusByIndex(): PaymentStatus {
        return PaymentStatus.values()[paymentStatus]
    }

    enum class PaymentStatus(val value: Int) {
        NULL(0),
        UNPAID(1),
        PAID(2),
        EXPIRE(3),
        REFUNDED(4),
        REFUND_FAILED(5);
    }

    /**
     * first is the server code and second a display label. The codes are distinct, with SHOPEE at
     * 0, NULL at -1 and no 10, so a lookup must match on first, never on the ordinal.
     */
    enum class PaymentMethod(val value: Pair<Int, String>) {
        NULL(Pair(-1, "Null")),
        CASH(Pair(1, "Tunai")),
        GOPAY(Pair(2, "Go-Pay")),
        CREDIT_CARD(Pair(3, "Credit Card")),
        DEBIT(Pair(4, "Debit")),
        DANA(Pair(5, "Dana")),
        OVO(Pair(6, "OVO")),
        VOUCHER(Pair(7, "Voucher")),
        LINKAJA(Pair(8, "LinkAja")),
        BCA_VIRTUAL(Pair(9, "BCA Virtual Account")),
        MANDIRI_VIRTUAL(Pair(11, "Mandiri Virtual Account")),
        SHOPEE(Pair(0, "ShopeePay")),
        NOT_REQUIRED(Pair(20, "Not Required")),
        AGGREGATOR_CASHLESS(Pair(30, "Aggregator Cashless")),
        AGGREGATOR_CASH(Pair(31, "Aggregator Cash")),
        AGGREGATOR_PAYMENT(Pair(32, "Aggregator Payment"));
    }

    /**
     * value is the stored deliveryStatus code and statusDisplay a label. The codes step by ten and
     * are repeated as plain constants in the companion.
     */
    enum class DeliveryStatus(val value: Int, val statusDisplay: String) {
        NULL(0, ""),
        DISPATCHED(10, "Dispatched"),
        COMPLETED(20, "Received"),
        CONFIRMED(30, "Process"),
        CANCELED(40, "Cancelled"),
        WAITING_FOR_CONFIRMATION(50, "Waiting For Confirmation");
    }

    enum class Priority(val value: Int) {
        HIGH(1),
        LOW(2);
    }

    /**
     * A separate scale from DeliveryStatus, read from delivery_info.delivery_task_status.
     */
    enum class DeliveryTaskStatus(val value: Int) {
        SEARCHING_FOR_DRIVER(1),
        DRIVER_PICKING_UP(2),
        DRIVER_IN_TRANSIT(3),
        CANCELED(4),
        COMPLETED(5),
        WAITING_FOR_CONFIRMATION(6);
    }

    val isPaymentPending: Boolean
        get() {
            // True for an unpaid order unless it is cash. For example, paymentStatus 1 with
            // paymentMethod 2 gives true, and with paymentMethod 1 gives false. It throws through
            // getPaymentStatus when paymentStatus is unknown.
            return getPaymentStatus() == PaymentStatus.UNPAID && paymentMethod != PaymentMethod.CASH.value.first
        }

    val isVirtualAccountPayment: Boolean
        get() {
            // True only for the virtual account codes 9 and 11.
            return arrayOf(PaymentMethod.BCA_VIRTUAL.value.first, PaymentMethod.MANDIRI_VIRTUAL.value.first).contains(paymentMethod)
        }

    val paymentMethodEnum: PaymentMethod
        get() {
            var paymentMethod = PaymentMethod.NULL
            // return@forEach ends only the current lambda call, so every value is still visited.
            // Because the codes are distinct, at most one matches. An unknown code such as 10
            // leaves NULL.
            PaymentMethod.values().forEach {
                if (it.value.first == this.paymentMethod) {
                    paymentMethod = it
                    return@forEach
                }
            }

            return paymentMethod
        }

    fun getPaymentStatus(): PaymentStatus {
        // Builds a code-to-enum map on each call. The !! throws NullPointerException when
        // paymentStatus has no matching value, for example 6.
        return PaymentStatus.values().associateBy { it.value }[paymentStatus]!!
    }

    fun lookupDeliveryStatus(): DeliveryStatus {
        // Strict lookup: an unknown code such as 15 throws, which also aborts the JSON loaders
        // that call it.
        return DeliveryStatus.values().associateBy { it.value }[deliveryStatus]!!
    }

    /**
     * Lenient counterpart of lookupDeliveryStatus: 15 gives NULL here instead of throwing, and 0
     * also gives NULL.
     */
    fun getDeliveryStatus(): DeliveryStatus = when (deliveryStatus) {
        DeliveryStatus.CANCELED.value -> DeliveryStatus.CANCELED
        DeliveryStatus.DISPATCHED.value -> DeliveryStatus.DISPATCHED
        DeliveryStatus.COMPLETED.value -> DeliveryStatus.COMPLETED
        DeliveryStatus.CONFIRMED.value -> DeliveryStatus.CONFIRMED
        DeliveryStatus.WAITING_FOR_CONFIRMATION.value -> DeliveryStatus.WAITING_FOR_CONFIRMATION
        else -> DeliveryStatus.NULL
    }

    fun getDeliveryTaskStatus(): DeliveryTaskStatus? {
        if (deliveryTaskStatus == null) {
            return null
        }
        // Also returns null for a code outside 1 to 6, because this map lookup has no !!.
        return DeliveryTaskStatus.values().associateBy { it.value }[deliveryTaskStatus!!]
    }

    val orderType: Type
        get() {
            // Throws for a type outside 1 to 3; Type.findByValue is the null-returning
            // alternative.
            return Type.values().associateBy { it.value }[this.type]!!
        }

    companion object REPOSITORY {
        /**
         * Raw codes equal to DeliveryStatus and Priority values, for queries that filter on the
         * stored integer.
         */
        val CONFIRMED_STATUS_CODE = 30
        val DELIVERY_CANCELED = 40
        val DELIVERY_COMPLETED = 20
        val DELIVERY_WAITING = 50
        val PRIORITY_HIGH = 1

        // Payment method ids of aggregator orders
        private val AGGREGATOR_METHOD_IDS = arrayOf(PaymentMethod.AGGREGATOR_CASHLESS.value.first,
            PaymentMethod.AGGREGATOR_CASH.value.first,
            PaymentMethod.AGGREGATOR_PAYMENT.value.first)

        /**
         * Builds a new unmanaged order, fills it and copies it into realm, so the caller must be
         * inside a write transaction. Each getX call throws JSONException when its required key is
         * missing. Optional keys are tested with isNull, which is also true for an absent key, so
         * those fields keep their defaults. The returned object is the unmanaged copy, not the
         * stored row.
         */
        fun createOrderFromJson(realm: Realm, jsonObject: JSONObject): Order {
            val order = Order()
            order.run {
                id = jsonObject.getInt("id")
                number = jsonObject.getString("number")
                total = jsonObject.getDouble("total")
                tax = jsonObject.getDouble("tax")
                serviceCharge = jsonObject.getDouble("serviceCharge")
                tableNumber = jsonObject.getString("tableNumber")
                grandTotal = jsonObject.getDouble("grandTotal")
                notes = jsonObject.getString("notes")
                stampsEarned = jsonObject.getInt("stamps_earned")
                status = jsonObject.getInt("status")
                statusText = jsonObject.getString("statusText")
                storeName = jsonObject.getString("storeName")
                storeCode = jsonObject.getString("store_code")
                storePhone = jsonObject.getString("store_phone")
                created = DateUtils.toDate(jsonObject.getLong("created"))
                paymentStatus = jsonObject.getInt("paymentStatus")
                // A virtual account order carries its account number and when it expires.
                receiptNumber = jsonObject.optString("receipt_number")
                // scheduledAt stays null unless the key holds a value.
                if (!jsonObject.isNull("scheduled_at")) scheduledAt = DateUtils.toDate(jsonObject.getLong("scheduled_at"))

                if (!jsonObject.isNull("delivery_surcharge")) {
                    deliverySurcharge = jsonObject.getDouble("delivery_surcharge")
                }

                // A null or missing method becomes -1 (NULL), not 0, because 0 is ShopeePay.
                if (!jsonObject.isNull("paymentMethod")) {
                    paymentMethod = jsonObject.getInt("paymentMethod")
                }
                else {
                    paymentMethod = PaymentMethod.NULL.value.first
                }

                if (!jsonObject.isNull("type")) {
                    type = jsonObject.getInt("type")
                }

                if (!jsonObject.isNull("deliveryStatus")) {
                    deliveryStatus = jsonObject.getInt("deliveryStatus")
                }

                // Must run after deliveryStatus is read. The default 0, or any status except
                // completed (20) and cancelled (40), gives HIGH. An unknown code throws here.
                when (order.lookupDeliveryStatus()) {
                    Order.DeliveryStatus.COMPLETED -> order.priority = Priority.LOW.value
                    Order.DeliveryStatus.CANCELED -> order.priority = Priority.LOW.value
                    else -> order.priority = Priority.HIGH.value
                }

                if (!jsonObject.isNull("expected_tender_amount")) {
                    expectedTenderAmount = jsonObject.getDouble("expected_tender_amount")
                }

                if (!jsonObject.isNull("delivery_fee")) {
                    deliveryFee = jsonObject.getDouble("delivery_fee")
                }

                if (jsonObject.has("takeaway_fee") && !jsonObject.isNull("takeaway_fee")) {
                    takeawayFee = jsonObject.getDouble("takeaway_fee")
                }

                if (!jsonObject.isNull("discount_value")) {
                    discountValue = jsonObject.getDouble("discount_value")
                }

                if (!jsonObject.isNull("delivery_info")) {
                    val deliveryInfoObj = jsonObject.getJSONObject("delivery_info")
                    deliveryAddress = deliveryInfoObj.getString("address")

                    if (!deliveryInfoObj.isNull("latitude")) {
                        latitude = deliveryInfoObj.getDouble("latitude")
                    }

                    if (!deliveryInfoObj.isNull("longitude")) {
                        longitude = deliveryInfoObj.getDouble("longitude")
                    }

                    if (!deliveryInfoObj.isNull("delivery_task_status")) {
                        deliveryTaskStatus = deliveryInfoObj.getInt("delivery_task_status")
                    }
                }

                if (!jsonObject.isNull("logs")) {
                    // Passes this order so that each event can link back to it, which is what
                    // fills logs.
                    OrderEvent.fromJsonArray(realm, jsonObject.getJSONArray("logs"), order)
                }

                if (!jsonObject.isNull("items")) {
                    order.items = OrderItem.fromJsonArray(realm, jsonObject.getJSONArray("items"))
                }

                if (!jsonObject.isNull("promotions")) {
                    val promoArr = jsonObject.getJSONArray("promotions")
                    if (promoArr.length() != 0) {
                        // Only the first promotion is kept; an empty array leaves code and name at
                        // their defaults.
                        val promotionJson = promoArr.getJSONObject(0).getJSONObject("promotion")
                        promotionCode = promotionJson.getString("code")
                        promotionName = promotionJson.getString("name")
                    }
                }
            }
            // Writes or overwrites the row with this id, together with its items list.
            realm.insertOrUpdate(order)
            return order
        }

        fun syncOrders(context: Context, listener: ParticipationHelper.ApiCallback) {
            val params = JSONObject()
            // The request body is always {"merchant": 1}.
            params.put("merchant", 1)
            val request = OrderingApi.buildPostRequest(context, "orders/sync", params)
            // Runs asynchronously; the result reaches listener through OrderSyncCallback.
            request.getAsJSONObject(OrderSyncCallback(context, listener))
        }

        /**
         * Connects the network reply to the Realm merge and to the caller's listener.
         */
        class OrderSyncCallback(private val context: Context, private val listener: ParticipationHelper.ApiCallback) : ResponseListener {
            override fun onError(anError: ANError?) {
                // anError!! throws when the library passes null, before the listener is told.
                BaseApiRequest.handleError(context, anError!!)
                listener.onError(anError)
            }

            override fun onResponse(response: JSONObject) {
                // The timestamp save and the listener run only after the merge returns. A JSONException
                // from the merge skips both.
                val realmInstance = Realm.getDefaultInstance()
                // Every create and update inside the merge needs this write transaction. An
                // exception inside it cancels the whole transaction, so no order is half-saved.
                realmInstance.executeTransaction { mergeOrdersFromJson(realmInstance, response.getJSONArray("orders")) }
                ParticipationHelper.saveCurrentTimestamp(context, "orders")
                listener.onResponse(response)
            }

        }

        fun findActiveOrders(): RealmResults<Order> {
            // Live results on the calling thread's default Realm: every order whose deliveryStatus
            // is not 20 or 40, so 0, 10, 30 and 50 all count as active.
            return Realm.getDefaultInstance().where(Order::class.java)
                .notEqualTo("deliveryStatus", DELIVERY_COMPLETED).notEqualTo("deliveryStatus", DELIVERY_CANCELED).findAll()
        }

        fun findOrderById(orderId: Int): Order? {
            // Returns the managed row or null; id is the primary key, so at most one row matches.
            val result = Realm.getDefaultInstance().where(Order::class.java).equalTo("id", orderId).findFirst()
            if (result != null) {
                return result
            }

            return null
        }

        fun findOrderByNumber(orderNumber: String): Order? {
            // number is not a key, so if it is duplicated the first match is returned.
            val result = Realm.getDefaultInstance().where(Order::class.java).equalTo("number", orderNumber).findFirst()
            if (result != null) {
                return result
            }

            return null
        }

        @Throws(JSONException::class)
        fun mergeOrdersFromJson(realm: Realm, orders: JSONArray): RealmList<Order> {
            // All stored orders are read once and searched linearly for each JSON entry. For
            // example, with stored ids 7 and 8 and array ids 7 and 9, order 7 is updated in place,
            // 9 is created, and 8 is left untouched.
            val existingOrders = realm.where(Order::class.java).findAll()
            val result = RealmList<Order>()
            for (i in 0 until orders.length()) {
                val jsonObj = orders.getJSONObject(i)
                val resultOrder = existingOrders.firstOrNull { it.id == jsonObj.getInt("id") }

                if (resultOrder != null) {
                    // The returned list mixes managed rows from updates with unmanaged copies from
                    // creates.
                    result.add(updateOrderFromJson(realm, resultOrder, orders.getJSONObject(i)))
                }
                else {
                    result.add(createOrderFromJson(realm, orders.getJSONObject(i)))
                }
            }

            return result
        }

        /**
         * Same field mapping as createOrderFromJson, but applied to an order already stored, so it
         * must run in a write transaction. An optional key that is null leaves the old value: a
         * scheduled_at that becomes null keeps the previous date.
         */
        fun updateOrderFromJson(realm: Realm, order: Order, jsonObject: JSONObject): Order {
            order.run {
                number = jsonObject.getString("number")
                total = jsonObject.getDouble("total")
                tax = jsonObject.getDouble("tax")
                serviceCharge = jsonObject.getDouble("serviceCharge")
                tableNumber = jsonObject.getString("tableNumber")
                grandTotal = jsonObject.getDouble("grandTotal")
                notes = jsonObject.getString("notes")
                stampsEarned = jsonObject.getInt("stamps_earned")
                status = jsonObject.getInt("status")
                statusText = jsonObject.getString("statusText")
                storeName = jsonObject.getString("storeName")
                storeCode = jsonObject.getString("store_code")
                storePhone = jsonObject.getString("store_phone")
                created = DateUtils.toDate(jsonObject.getLong("created"))
                paymentStatus = jsonObject.getInt("paymentStatus")
                // A virtual account order carries its account number and when it expires.
                receiptNumber = jsonObject.optString("receipt_number")
                if (!jsonObject.isNull("scheduled_at")) scheduledAt = DateUtils.toDate(jsonObject.getLong("scheduled_at"))

                if (!jsonObject.isNull("delivery_surcharge")) {
                    deliverySurcharge = jsonObject.getDouble("delivery_surcharge")
                }

                if (!jsonObject.isNull("paymentMethod")) {
                    paymentMethod = jsonObject.getInt("paymentMethod")
                }
                else {
                    paymentMethod = PaymentMethod.NULL.value.first
                }

                if (!jsonObject.isNull("type")) {
                    type = jsonObject.getInt("type")
                }

                if (!jsonObject.isNull("deliveryStatus")) {
                    deliveryStatus = jsonObject.getInt("deliveryStatus")
                }

                when (order.lookupDeliveryStatus()) {
                    Order.DeliveryStatus.COMPLETED -> order.priority = Priority.LOW.value
                    Order.DeliveryStatus.CANCELED -> order.priority = Priority.LOW.value
                    else -> order.priority = Priority.HIGH.value
                }

                if (!jsonObject.isNull("expected_tender_amount")) {
                    expectedTenderAmount = jsonObject.getDouble("expected_tender_amount")
                }

                if (!jsonObject.isNull("delivery_fee")) {
                    deliveryFee = jsonObject.getDouble("delivery_fee")
                }

                if (jsonObject.has("takeaway_fee") && !jsonObject.isNull("takeaway_fee")) {
                    takeawayFee = jsonObject.getDouble("takeaway_fee")
                }

                if (!jsonObject.isNull("discount_value")) {
                    discountValue = jsonObject.getDouble("discount_value")
                }

                if (!jsonObject.isNull("delivery_info")) {
                    val deliveryInfoObj = jsonObject.getJSONObject("delivery_info")
                    deliveryAddress = deliveryInfoObj.getString("address")

                    if (!deliveryInfoObj.isNull("latitude")) {
                        latitude = deliveryInfoObj.getDouble("latitude")
                    }

                    if (!deliveryInfoObj.isNull("longitude")) {
                        longitude = deliveryInfoObj.getDouble("longitude")
                    }

                    if (!deliveryInfoObj.isNull("delivery_task_status")) {
                        deliveryTaskStatus = deliveryInfoObj.getInt("delivery_task_status")
                    }
                }

                if (!jsonObject.isNull("logs")) {
                    OrderEvent.fromJsonArray(realm, jsonObject.getJSONArray("logs"), order)
                }

                if (!jsonObject.isNull("items")) {
                    // Items are replaced, not merged: the list is emptied first, then refilled
                    // with the parsed items.
                    order.items.clear()
                    order.items.addAll(OrderItem.fromJsonArray(realm, jsonObject.getJSONArray("items")))
                }

                if (!jsonObject.isNull("promotions")) {
                    val promoArr = jsonObject.getJSONArray("promotions")
                    if (promoArr.length() != 0) {
                        val promotionJson = promoArr.getJSONObject(0).getJSONObject("promotion")
                        promotionCode = promotionJson.getString("code")
                        promotionName = promotionJson.getString("name")
                    }
                }
            }
            realm.insertOrUpdate(order)
            return order
        }

        fun buildSortedOrderQuery(): RealmResults<Order> {
            // Drops orders paid through the three aggregator methods (30, 31, 32). It then sorts
            // by priority ascending and, within each priority, newest created first. For example,
            // an open order from yesterday (priority 1) comes before a completed one from today
            // (priority 2).
            return Realm.getDefaultInstance().where(Order::class.java).beginGroup().not().`in`("paymentMethod", AGGREGATOR_METHOD_IDS).endGroup().findAll().sort("priority", Sort.ASCENDING, "created", Sort.DESCENDING)
        }

    }

    /**
     * value is the stored type code and display a label.
     */
    enum class Type(val value: Int, val display: String) {
        DELIVERY(1, "Delivery"),
        DINEIN(2, "Dine In"),
        TAKEOUT(3, "Takeaway");

        companion object TypeLookup {
            fun findByValue(value: Int): Type? {
                // Scans linearly and returns null for an unknown code, where orderType would
                // throw.
                Type.values().forEach { if (it.value == value) return it }
                return null
            }
        }
    }

    enum class Option(val value: Int) {
        AT_STORE(1),
        PRE_ORDER(2);
    }
}
