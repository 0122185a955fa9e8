// Stand-in for CleverTap's push classification (analytics/push service, see CleverTapAPI).
package com.clevertap.android.sdk.pushnotification

class NotificationInfo(@JvmField val fromCleverTap: Boolean)
