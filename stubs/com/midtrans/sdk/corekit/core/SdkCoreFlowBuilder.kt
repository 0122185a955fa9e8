// Stand-in for the Midtrans payment SDK's set-up builder (a billing service, not served): MidtransSDK needs no settings.
package com.midtrans.sdk.corekit.core

import android.content.Context

class SdkCoreFlowBuilder private constructor() {
    fun setContext(context: Context) = this

    fun setClientKey(clientKey: String) = this

    fun setMerchantBaseUrl(merchantBaseUrl: String) = this

    fun enableLog(enabled: Boolean) = this

    /**
     * Builds nothing, and getInstance works without it. In the SDK, buildSDK is what creates the
     * MidtransSDK instance from these settings.
     */
    fun buildSDK() {}

    companion object {
        @JvmStatic
        fun init(context: Context, clientKey: String, merchantBaseUrl: String) = SdkCoreFlowBuilder()
    }
}
