// Stand-in for the Branch SDK (an attribution service: needs a Branch key and its servers): nothing is sent.
package io.branch.referral

import android.app.Activity
import android.content.Context

class Branch private constructor() {
    /**
     * Drops the pair, which Branch adds to the requests it sends.
     */
    fun setRequestMetadata(key: String, value: String) {}

    class InitSessionBuilder internal constructor() {
        fun init() {}
    }

    companion object {
        private val instance = Branch()

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = instance

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder()
    }
}
