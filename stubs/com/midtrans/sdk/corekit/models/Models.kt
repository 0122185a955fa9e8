// Stand-in for the Midtrans payment SDK's models (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.models

class UserDetail {
    var userFullName: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}

class CustomerDetails(val firstName: String?, val lastName: String?, val email: String?, val phone: String?)

class TransactionResponse(val orderId: String, val transactionStatus: String) {
    var deeplinkUrl: String = ""
}
