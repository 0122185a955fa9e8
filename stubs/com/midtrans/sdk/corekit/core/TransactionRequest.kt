// Stand-in for the Midtrans payment SDK's transaction request (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.core

import com.midtrans.sdk.corekit.models.CustomerDetails
import com.midtrans.sdk.corekit.models.snap.Gopay

/**
 * amount is not kept, while the SDK's request holds it as the sum to charge.
 */
class TransactionRequest(val orderId: String, amount: Double) {
    var customerDetails: CustomerDetails? = null
    var gopay: Gopay? = null
}
