// Stand-in for the Midtrans payment SDK's transaction callback (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.callback

import com.midtrans.sdk.corekit.models.TransactionResponse

interface TransactionCallback {
    fun onSuccess(response: TransactionResponse?)

    fun onFailure(response: TransactionResponse?, reason: String?)

    fun onError(error: Throwable?)
}
