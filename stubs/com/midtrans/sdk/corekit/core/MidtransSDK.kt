// Stand-in for the Midtrans payment SDK (a billing service, not served): no payment is made; every transaction ends pending/unpaid.
package com.midtrans.sdk.corekit.core

import com.midtrans.sdk.corekit.callback.CheckoutCallback
import com.midtrans.sdk.corekit.callback.TransactionCallback
import com.midtrans.sdk.corekit.models.snap.Token
import java.util.UUID

class MidtransSDK private constructor() {
    var transactionRequest: TransactionRequest? = null

    fun checkout(callback: CheckoutCallback) {
        val request = transactionRequest ?: return callback.onError(IllegalStateException("transactionRequest is not set"))
        val token = Token()
        token.tokenId = UUID.randomUUID().toString()
        token.errorMessage = listOf("Transaction ${request.orderId} is pending: no payment was made")
        callback.onFailure(token, PENDING)
    }

    /**
     * Ignores tokenId and always fails with a null response, so no deeplinkUrl reaches the caller.
     * The SDK charges through GoPay and returns a response that carries it.
     */
    fun paymentUsingGoPay(tokenId: String, callback: TransactionCallback) {
        callback.onFailure(null, PENDING)
    }

    companion object {
        private const val PENDING = "pending"
        private val instance = MidtransSDK()

        @JvmStatic
        fun getInstance(): MidtransSDK = instance
    }
}
