// Stand-in for the Midtrans payment SDK's set-up builder (a billing service, not served): hands the settings to MidtransSDK.
package com.midtrans.sdk.corekit.core

import android.content.Context

class SdkCoreFlowBuilder private constructor() {
    private var context: Context? = null
    private var clientKey: String? = null
    private var merchantBaseUrl: String? = null
    private var logEnabled = false

    fun setContext(context: Context) = apply { this.context = context }

    fun setClientKey(clientKey: String) = apply { this.clientKey = clientKey }

    fun setMerchantBaseUrl(merchantBaseUrl: String) = apply { this.merchantBaseUrl = merchantBaseUrl }

    fun enableLog(enabled: Boolean) = apply { logEnabled = enabled }

    fun buildSDK() {
        MidtransSDK.getInstance().configure(context, clientKey, merchantBaseUrl, logEnabled)
    }

    companion object {
        @JvmStatic
        fun init(context: Context, clientKey: String, merchantBaseUrl: String) =
            SdkCoreFlowBuilder().setContext(context).setClientKey(clientKey).setMerchantBaseUrl(merchantBaseUrl)
    }
}
