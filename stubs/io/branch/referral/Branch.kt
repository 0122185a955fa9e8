// Stand-in for the Branch SDK (an attribution service: needs a Branch key and its servers): keeps the sessions and metadata locally.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri

class Branch private constructor() {
    val requestMetadata = LinkedHashMap<String, String>()
    /** The link (or null) each started session was opened with. */
    val sessions = mutableListOf<Uri?>()

    fun setRequestMetadata(key: String, value: String) {
        requestMetadata[key] = value
    }

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        fun init() {
            instance.sessions.add(activity.intent?.data)
        }
    }

    companion object {
        private val instance = Branch()

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = instance

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder(activity)
    }
}
