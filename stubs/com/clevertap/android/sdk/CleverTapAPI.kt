// Stand-in for the CleverTap SDK (an analytics/push service that needs an account and sends data to its servers): no data leaves the device; only its pushes are shown.
package com.clevertap.android.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Bundle
import com.clevertap.android.sdk.pushnotification.NotificationInfo
import java.util.UUID

class CleverTapAPI private constructor(private val context: Context) {
    enum class LogLevel { DEBUG }

    /** One random id per install. */
    val cleverTapAttributionIdentifier: String by lazy {
        val prefs = context.getSharedPreferences("clevertap", Context.MODE_PRIVATE)
        prefs.getString("attribution_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("attribution_id", it).apply() }
    }

    /**
     * These five calls ignore their arguments here, whereas CleverTap records the location, push
     * token, events and profile fields for its servers.
     */
    fun setLocation(location: Location?) {}

    fun pushFcmRegistrationId(token: String?, register: Boolean) {}

    fun pushEvent(eventName: String, eventActions: Map<String, Any?>?) {}

    fun pushProfile(profile: Map<String, Any?>) {}

    fun onUserLogin(profile: Map<String, Any?>) {}

    companion object {
        private var instance: CleverTapAPI? = null
        private var lastChannelId: String? = null
        private var notificationId = 0

        /**
         * Never gives null here, whereas CleverTap returns null when its account credentials are
         * not configured.
         */
        @JvmStatic
        fun getDefaultInstance(context: Context): CleverTapAPI? =
            instance ?: CleverTapAPI(context.applicationContext).also { instance = it }

        /**
         * Ignores the level, whereas CleverTap sets its own logging level from it.
         */
        @JvmStatic
        fun setDebugLevel(level: LogLevel) {}

        @JvmStatic
        fun createNotificationChannel(context: Context, channelId: String, channelName: CharSequence,
                                      channelDescription: String, importance: Int, showBadge: Boolean) {
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDescription
            channel.setShowBadge(showBadge)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            lastChannelId = channelId
        }

        /** A push is CleverTap's when its payload carries CleverTap ("wzrk_") keys. */
        @JvmStatic
        fun getNotificationInfo(extras: Bundle?): NotificationInfo {
            val fromCleverTap = extras?.keySet()?.any { it.startsWith("wzrk_") } == true
            return NotificationInfo(fromCleverTap)
        }

        /** Posts the push's title ("nt") and message ("nm"); a tap opens the app with the payload. */
        @JvmStatic
        fun createNotification(context: Context, extras: Bundle) {
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(extras)
            val channelId = extras.getString("wzrk_cid") ?: lastChannelId ?: "default"
            val notification = android.app.Notification.Builder(context, channelId)
                .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("nt"))
                .setContentText(extras.getString("nm"))
                .setAutoCancel(true)
                .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
                .build()
            context.getSystemService(NotificationManager::class.java).notify(++notificationId, notification)
        }
    }
}
