// Stand-in for CleverTap's activity hook (analytics/push service, see CleverTapAPI): there are no sessions to track.
package com.clevertap.android.sdk

import android.app.Application

object ActivityLifecycleCallback {
    /**
     * Does nothing here, whereas CleverTap registers activity lifecycle callbacks on the
     * application.
     */
    @JvmStatic
    fun register(application: Application) {}
}
