/*
 * Receipts are kept as a Realm model that is filled from e-receipt JSON and written to the default
 * Realm. The fetch methods send GET requests, and their callback classes parse the response inside
 * a write transaction through fromJson or fromJsonArray. After the write, each callback records a
 * timestamp and then forwards the raw response to the caller's listener. The query helpers read
 * the stored rows back from the default Realm.
 */
package burgerking.id.android.models

import android.content.Context
import app.network.ResponseListener
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.getDoubleOrNull
import app.util.getStringOrNull
import com.androidnetworking.error.ANError
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

open class Receipt : RealmObject() {
    /**
     * Primary key, so insertOrUpdate replaces any stored receipt that has the same JSON id instead
     * of adding a duplicate row.
     */
    @PrimaryKey
    var receiptId: Int = 0
    var orderNumber: String? = ""
    var total: Double = 0.0
    var additionalFee: Double = 0.0
    var deliveryFee: Double = 0.0
    var takeawayFee: Double = 0.0
    var subtotal: Double = 0.0
    var tax: Double = 0.0
    var footerDiscount: Double = 0.0
    var invoiceNumber: String? = ""
    /**
     * Set from the JSON "created" field, which is read as Unix seconds.
     */
    var created: Date? = null
    /**
     * Holds the raw "status" integer; the Status enum lists the values 1 to 3.
     */
    var status: Int = 0
    /**
     * Stays 0 unless the response has a metadata object; compared against Channel values such as
     * POS = 2.
     */
    var channelValue: Int = 0
    var type: Int = 0
    /**
     * Defaults to -1, and keeps that value when the response has no usable numeric payment_method.
     */
    var paymentMethod: Int = PaymentMethod.NULL.value

    var revenue: String? = ""
    var employeeId: String? = null
    var employeeName: String? = null
    var npwp: String? = null
    var storeAddress: String? = null
    /**
     * Built by fromJson as an HTML string with bold and font tags, so it needs HTML-aware
     * rendering to display as intended.
     */
    var footerMessage: String = ""
    var surveyNumber: String? = null
    var surveyUrl: String? = null
    var discount: Double = 0.0
    var promotionCode: String? = null
    var promotionName: String? = null
    var storeName: String? = ""
    var transactionStoreAddress: String? = ""
    var transactionStorePhone: String? = ""
    /**
     * Newline-joined labels, for example ["Cash", "OVO"] becomes "Cash\nOVO"; empty when the key
     * is absent.
     */
    var paymentMethodDisplays: String = ""

    enum class Status (val value: Int) {
        CREATED(1),
        CANCELLED(2),
        OPEN(3)
    }

    enum class Type (val value: Int, val displayName: String) {
        NULL(0, "Dine-in"),
        DELIVERY(1, "Delivery"),
        DINEIN(2, "Dine in"),
        TAKEOUT(3, "Take away")
    }

    enum class PaymentMethod (val value: Int, val displayName: String) {
        NULL(-1, "-"),
        CASH(10, "Cash"),
        DEBIT(20, "Debit"),
        CREDIT_CARD(30, "Credit Card"),
        DIGITAL(40, "Digital"),
        GOPAY(41, "Go-Pay"),
        DANA(42, "Dana"),
        OVO(43, "OVO"),
        LINKAJA(44, "LinkAja"),
        BCA_VIRTUAL(45, "BCA Virtual Account"),
        SHOPEE(46, "ShopeePay"),
        VOUCHER(50, "Voucher"),
        OTHERS(60, "Others");
    }

    enum class Channel (val value: Int) {
        MOBILEAPP(1),
        POS(2),
        KIOSK(3),
        WEB(4),
        ANDROID(5),
        IOS(6),
        CALL_CENTER(7)
    }

    /**
     * Indexes by ordinal, which works because the Type values 0 to 3 are declared in that order;
     * type 3 gives TAKEOUT. Any stored value outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    fun getReceiptType(): Type {
        return Type.values()[type]
    }

    companion object {
        /**
         * Returns only receipts whose channelValue equals 2, with the newest created date first.
         */
        fun queryPosReceipts(): RealmResults<Receipt> {
            return Realm.getDefaultInstance().where(Receipt::class.java)
                    .equalTo("channelValue", Channel.POS.value).findAll()
                    .sort("created", Sort.DESCENDING)
        }

        /**
         * Keys read with plain getX calls (id, status, value, subtotal, invoice_number, created,
         * revenue, additional_fee) must be present or a JSONException is thrown. The other fields
         * fall back to their defaults.
         */
        fun fromJson(realm: Realm, response: JSONObject): Receipt {
            val receipt = Receipt().apply {
                receiptId = response.getInt("id")
                status = response.getInt("status")
                total = response.getDouble("value")
                subtotal = response.getDouble("subtotal")
                if (response.has("tax") && !response.isNull("tax")) {
                    tax = response.getDouble("tax")
                }
                invoiceNumber = response.getString("invoice_number")
                created = DateUtils.dateFromUnixSeconds(response.getLong("created"))
                revenue = response.getString("revenue")
                additionalFee = response.getDouble("additional_fee")
                deliveryFee = response.getDoubleOrNull("delivery_fee") ?: 0.0
                takeawayFee = response.getDoubleOrNull("takeaway_fee") ?: 0.0
                orderNumber = response.getStringOrNull("order_number")

                discount = response.getDoubleOrNull("discount") ?: 0.0

                promotionCode = response.getStringOrNull("promotion_code")
                promotionName = response.getStringOrNull("promotion_name")
                // If the key exists but holds null, getJSONArray throws instead of returning an
                // empty string.
                paymentMethodDisplays = if (response.has("payment_method_displays")) {
                    val array = response.getJSONArray("payment_method_displays");
                    (0 until array.length()).map { array.getString(it) }
                            .joinToString("\n")
                } else ""

                if (response.has("payment_method") && !response.isNull("payment_method")) {
                    // Only an Int value is stored; a string or other type resolves to -1 the same
                    // way a missing key does.
                    if (response["payment_method"] is Int) {
                        paymentMethod = response.getInt("payment_method")
                    } else {
                        // non-numeric payment methods are stored as NULL
                        paymentMethod = PaymentMethod.NULL.value
                    }
                }

                if (response.has("metadata") && !response.isNull("metadata")) {
                    val jsonMetadata = response.getJSONObject("metadata")
                    // Once metadata is present, "channel" is required, but a null "type" leaves
                    // type at 0.
                    channelValue = jsonMetadata.getInt("channel")
                    if (!jsonMetadata.isNull("type")) {
                        type = jsonMetadata.getInt("type")
                    }
                }

                if (response.has("store") && !response.isNull("store")) {
                    val jsonStore = response.getJSONObject("store")
                    npwp = jsonStore.getString("npwp")
                    storeAddress = jsonStore.getString("address")
                }

                if (response.has("footer") && !response.isNull("footer")) {
                    val jsonFooter = response.getJSONObject("footer")
                    // The discount is read before the message is built because the message uses
                    // it; a null discount leaves 0.0.
                    if (!jsonFooter.isNull("discount"))
                        footerDiscount = jsonFooter.getDouble("discount")
                    surveyNumber = jsonFooter.getString("survey_number")
                    // toInt truncates the percentage, so a discount of 12.5 reads "For 12%
                    // Discount". survey_url, maximum_transaction and redemption_days are all
                    // required once the footer exists.
                    footerMessage = "For " +
                            Integer.valueOf(footerDiscount.toInt()) +
                            "% Discount (maximum transaction Rp. " +
                            AppUtils.formatAmountWithDots(jsonFooter.getDouble("maximum_transaction")) +
                            ") on your next purchase, please visit <b><font color='#ed7801'>" +
                            jsonFooter.getString("survey_url") +
                            "</font></b> and enter <b>Survey Code : " + surveyNumber + "</b> to redeem" +
                            ", please show this e-receipt and validation code by latest " +
                            jsonFooter.getInt("redemption_days") +
                            " days from e-receipt date. Refer to website for full terms and conditions."
                }

                if (response.has("employee") && !response.isNull("employee")) {
                    val employeeData = response.getJSONObject("employee")
                    if (employeeData.has("id") && !employeeData.isNull("id")) {
                        employeeId = employeeData.getString("id");
                    }
                    if (employeeData.has("name") && !employeeData.isNull("name"))
                        employeeName = employeeData.getString("name")
                }

                if (response.has("transaction_store") && !response.isNull("transaction_store")) {
                    val transactionStore = response.getJSONObject("transaction_store")
                    storeName = transactionStore.getString("name")
                    transactionStorePhone = transactionStore.getString("phone")
                    transactionStoreAddress = transactionStore.getString("address")
                }
            }

            // Realm only allows this call inside a write transaction, which both callbacks open.
            // The returned object is the unmanaged instance built above, not a live Realm row.
            realm.insertOrUpdate(receipt)
            return receipt
        }

        @Throws(JSONException::class)
        fun fromJsonArray(realm: Realm, jsonArray: JSONArray): RealmList<Receipt> {
            val receiptList = RealmList<Receipt>()
            for (i in 0 until jsonArray.length()) {
                val jsonReceipt = jsonArray.getJSONObject(i)
                receiptList.add(fromJson(realm, jsonReceipt))
            }

            return receiptList
        }

        /**
         * Matches the argument against the invoiceNumber field, and returns null when no row
         * matches.
         */
        fun findByOrderNumber(orderNumber: String): Receipt? {
            return Realm.getDefaultInstance().where(Receipt::class.java)
                    .equalTo("invoiceNumber", orderNumber).findFirst()
        }

        /**
         * Sends an empty parameter object. The full list is stored by FetchCallback before the
         * listener hears back.
         */
        fun fetchAll(context: Context, listener: ParticipationHelper.ApiCallback) {
            val params = JSONObject()

            BaseApiRequest.buildGetRequest(context, "e-receipts/fetch", params)
                    .getAsJSONObject(Receipt.Companion.FetchCallback(context, listener))
        }

        /**
         * The value is sent as "invoice_number", the same field findByOrderNumber queries on.
         */
        fun fetchDetails(context: Context, orderNumber: String, listener: ParticipationHelper.ApiCallback) {
            val params = JSONObject().apply {
                put("invoice_number", orderNumber)
            }

            BaseApiRequest.buildGetRequest(context, "e-receipts/details", params)
                    .getAsJSONObject(Receipt.Companion.DetailCallback(context, orderNumber, listener))
        }

        class FetchCallback(private val context: Context, private val listener: ParticipationHelper.ApiCallback) : ResponseListener {
            /**
             * Errors go to the shared handler first, then to the caller; nothing is written to
             * Realm and no timestamp is saved.
             */
            override fun onError(e: ANError) {
                BaseApiRequest.handleError(context, e)
                listener.onError(e)
            }

            override fun onResponse(response: JSONObject) {
                val realm = Realm.getDefaultInstance()
                // The "e_receipts" array is required; if it is missing or fails to parse, the
                // transaction is cancelled and the exception escapes before the timestamp and
                // listener steps.
                realm.executeTransaction { transactionRealm ->
                    val json = response.getJSONArray("e_receipts")
                    fromJsonArray(realm, json)
                }
                // Saved only after a successful write, under the fixed key "receipts".
                ParticipationHelper.saveCurrentTimestamp(context, "receipts")
                this.listener.onResponse(response)
            }
        }

        class DetailCallback(private val context: Context, private val invoiceNumber: String, private val listener: ParticipationHelper.ApiCallback): ResponseListener {
            override fun onError(e: ANError) {
                BaseApiRequest.handleError(context, e)
                listener.onError(e)
            }

            override fun onResponse(response: JSONObject) {
                val realm = Realm.getDefaultInstance()
                // Writes the single receipt inside a transaction, as insertOrUpdate in fromJson
                // requires.
                realm.executeTransaction { transactionRealm ->
                    fromJson(realm, response)
                }
                // The timestamp key is per invoice; for example, "INV1" is stored under
                // "receipts-INV1", separate from the list fetch key.
                ParticipationHelper.saveCurrentTimestamp(context, "receipts-" + invoiceNumber)
                listener.onResponse(response)
            }
        }
    }
}
