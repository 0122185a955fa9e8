// Stand-in for the Midtrans payment SDK's Snap models (billing service, see MidtransSDK).
package com.midtrans.sdk.corekit.models.snap

class Token {
    var tokenId: String = ""
    var errorMessage: List<String> = emptyList()
}

/**
 * Drops callbackDeeplink, which the SDK's Gopay keeps.
 */
class Gopay(callbackDeeplink: String)
