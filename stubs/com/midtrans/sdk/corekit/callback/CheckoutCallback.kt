// Stand-in for the Midtrans payment SDK's checkout callback (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.callback

import com.midtrans.sdk.corekit.models.snap.Token

interface CheckoutCallback {
    fun onSuccess(token: Token)

    fun onFailure(token: Token, reason: String)

    fun onError(error: Throwable)
}
