// Stand-in for the Midtrans payment SDK's models (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.models

class UserDetail {
    var userFullName: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}

class CustomerDetails(firstName: String?, lastName: String?, email: String?, phone: String?)

class TransactionResponse {
    /**
     * Always empty here; the SDK fills it from the charge response.
     */
    val deeplinkUrl: String = ""
}
