// Stand-in for the Midtrans payment SDK (a billing service, not served): no payment is made; every transaction ends pending/unpaid unless a test's own call marks it paid.
package com.midtrans.sdk.corekit.core

import android.content.Context
import com.midtrans.sdk.corekit.callback.CheckoutCallback
import com.midtrans.sdk.corekit.callback.TransactionCallback
import com.midtrans.sdk.corekit.models.TransactionResponse
import com.midtrans.sdk.corekit.models.snap.Token
import java.util.UUID

class MidtransSDK private constructor() {
    var context: Context? = null
        private set
    var clientKey: String? = null
        private set
    var merchantBaseUrl: String? = null
        private set
    var logEnabled = false
        private set
    var transactionRequest: TransactionRequest? = null
    private val requests = HashMap<String, TransactionRequest>()

    /** Test hook: only a test sets this; while false every checkout and payment ends pending. */
    var paidByTest = false

    internal fun configure(context: Context?, clientKey: String?, merchantBaseUrl: String?, logEnabled: Boolean) {
        this.context = context
        this.clientKey = clientKey
        this.merchantBaseUrl = merchantBaseUrl
        this.logEnabled = logEnabled
    }

    fun checkout(callback: CheckoutCallback) {
        val request = transactionRequest ?: return callback.onError(IllegalStateException("transactionRequest is not set"))
        val token = Token()
        token.tokenId = UUID.randomUUID().toString()
        requests[token.tokenId] = request
        if (paidByTest) {
            callback.onSuccess(token)
        } else {
            token.errorMessage = listOf("Transaction ${request.orderId} is pending: no payment was made")
            callback.onFailure(token, PENDING)
        }
    }

    fun paymentUsingGoPay(tokenId: String, callback: TransactionCallback) {
        val request = requests[tokenId] ?: return callback.onError(IllegalArgumentException("unknown token $tokenId"))
        val response = TransactionResponse(request.orderId, if (paidByTest) "settlement" else PENDING)
        if (paidByTest) {
            response.deeplinkUrl = request.gopay?.callbackDeeplink ?: ""
            callback.onSuccess(response)
        } else {
            callback.onFailure(response, PENDING)
        }
    }

    companion object {
        private const val PENDING = "pending"
        private val instance = MidtransSDK()

        @JvmStatic
        fun getInstance(): MidtransSDK = instance
    }
}
