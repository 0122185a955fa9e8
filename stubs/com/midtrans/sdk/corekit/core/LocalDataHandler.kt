// Stand-in for the Midtrans payment SDK's local store (billing service, see MidtransSDK): objects kept in memory.
package com.midtrans.sdk.corekit.core

object LocalDataHandler {
    private val objects = HashMap<String, Any>()

    @JvmStatic
    fun saveObject(key: String, value: Any) {
        objects[key] = value
    }

    @JvmStatic
    fun readObject(key: String, type: Class<*>): Any? = objects[key]?.takeIf { type.isInstance(it) }
}
