/*
 * Drives a GoPay payment through the Midtrans SDK singleton. prepareTransaction must run first,
 * because checkout works from the TransactionRequest it sets on the SDK. checkout gets a Snap
 * token, and only for the GoPay payment index goes on to payWithGopay, which returns a deeplink
 * URL through MidtransResponseListener. saveTimestamp and hasExpired keep per-key times in
 * PreferenceStore that expire one minute after they are saved.
 */
package app.util

import android.content.Context
import burgerking.id.android.models.Order
import com.midtrans.sdk.corekit.callback.CheckoutCallback
import com.midtrans.sdk.corekit.callback.TransactionCallback
import com.midtrans.sdk.corekit.core.LocalDataHandler
import com.midtrans.sdk.corekit.core.MidtransSDK
import com.midtrans.sdk.corekit.core.TransactionRequest
import com.midtrans.sdk.corekit.models.CustomerDetails
import com.midtrans.sdk.corekit.models.TransactionResponse
import com.midtrans.sdk.corekit.models.UserDetail
import com.midtrans.sdk.corekit.models.snap.Gopay
import com.midtrans.sdk.corekit.models.snap.Token
import java.util.Calendar
import java.util.Date
import java.util.UUID

class MidtransPayment(private val context: Context) {

    interface MidtransResponseListener {
        fun onSuccess(deeplinkUrl: String)

        fun onError(message: String)
    }

    /**
     * For any other payment index a successful checkout does nothing, and the listener is not
     * called.
     */
    fun checkout(paymentMethodIndex: Int, midtransResponse: MidtransResponseListener) {
        MidtransSDK.getInstance().checkout(object : CheckoutCallback {
            override fun onSuccess(token: Token) {
                if (paymentMethodIndex == Order.PaymentMethod.GOPAY.ordinal) {
                    payWithGopay(token.tokenId, midtransResponse)
                }
            }

            override fun onFailure(token: Token, reason: String) {
                // Only the first entry of the token's error messages is passed on.
                midtransResponse.onError(token.errorMessage[0])
            }

            override fun onError(error: Throwable) {
                midtransResponse.onError(error.message ?: error.toString())
                error.stackTrace
            }
        })
    }

    fun payWithGopay(tokenID: String, midtransResponse: MidtransResponseListener) {
        MidtransSDK.getInstance().paymentUsingGoPay(tokenID, object : TransactionCallback {
            override fun onSuccess(response: TransactionResponse?) {
                midtransResponse.onSuccess(response!!.deeplinkUrl)
            }

            override fun onFailure(response: TransactionResponse?, reason: String?) {
                midtransResponse.onError(reason!!)
            }

            override fun onError(error: Throwable?) {
                midtransResponse.onError(error!!.message!!)
            }
        })
    }

    /**
     * Name, email and phone come from PreferenceStore and are used both for the SDK's stored
     * UserDetail and for this request's CustomerDetails.
     */
    fun prepareTransaction(order: Order) {
        val store = PreferenceStore(context)
        val fullname = store.getString("name")
        val email = store.getString("email")
        val phone = store.getString("phone")

        val userDetail = LocalDataHandler.readObject(
            "user_detail",
            UserDetail::class.java
        ) as UserDetail?

        if (userDetail == null) {
            // Store the user's details for the Midtrans SDK once
            val userDetails = UserDetail()
            userDetails.userFullName = fullname
            userDetails.email = email
            userDetails.phoneNumber = phone

            LocalDataHandler.saveObject("user_detail", userDetails)
        }

        // Order number with a random suffix, plus the order total
        val transactionRequest =
            TransactionRequest(order.number + "-" + UUID.randomUUID().toString().replace("-", ""), order.grandTotal)

        val customerDetails = CustomerDetails(
            AppUtils.getFirstName(fullname),
            AppUtils.getLastName(fullname),
            email,
            phone
        )

        transactionRequest.customerDetails = customerDetails

        // The Gopay callback URI is attached only for GoPay orders.
        if (order.paymentMethodEnum == Order.PaymentMethod.GOPAY) {
            val gopay = Gopay("bkdelivery://midtrans")
            transactionRequest.gopay = gopay
        }

        // Set the transactionRequest
        MidtransSDK.getInstance().transactionRequest = transactionRequest
    }

    fun saveTimestamp(key: String) {
        val preferenceStore = PreferenceStore(context)
        preferenceStore.putLong(key, Date().time)
    }

    /**
     * Adds one minute to the stored time and tests whether now is later. Example: saved at
     * 10:00:00, it gives false at 10:00:30 and true at 10:01:01.
     */
    fun hasExpired(key: String): Boolean {
        val cal = Calendar.getInstance()
        val preferenceStore = PreferenceStore(context)
        val timestamp = preferenceStore.getLong(
            key
        )
        cal.timeInMillis = timestamp
        cal.add(Calendar.MINUTE, 1)

        return Date().after(cal.time)
    }
}
