// Stand-in for CleverTap's activity hook (analytics/push service, see CleverTapAPI): tracks which activity is in front.
package com.clevertap.android.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ActivityLifecycleCallback {
    /** The activity now in front, or null while the app is in the background. */
    var currentActivity: String? = null
        private set

    @JvmStatic
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity.javaClass.name
            }

            override fun onActivityPaused(activity: Activity) {
                currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
