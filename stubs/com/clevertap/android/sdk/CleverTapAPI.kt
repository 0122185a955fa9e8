// Stand-in for the CleverTap SDK (an analytics/push service that needs an account and sends data to its servers): keeps what the app hands it.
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
    enum class LogLevel { OFF, INFO, DEBUG }

    /** One random id per install. */
    val cleverTapAttributionIdentifier: String by lazy {
        val prefs = context.getSharedPreferences("clevertap", Context.MODE_PRIVATE)
        prefs.getString("attribution_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("attribution_id", it).apply() }
    }
    var lastLocation: Location? = null
        private set
    var fcmRegistrationId: String? = null
        private set

    fun setLocation(location: Location?) {
        lastLocation = location
    }

    fun pushFcmRegistrationId(token: String?, register: Boolean) {
        fcmRegistrationId = if (register) token else null
    }

    /** For the app's analytics wrapper: events and profile values stay here, in order. */
    val events = mutableListOf<Pair<String, Map<String, Any?>?>>()
    val profile = LinkedHashMap<String, Any?>()

    fun pushEvent(eventName: String, eventActions: Map<String, Any?>?) {
        events.add(eventName to eventActions)
    }

    fun pushEvent(eventName: String) = pushEvent(eventName, null)

    fun pushProfile(profile: Map<String, Any?>) {
        this.profile.putAll(profile)
    }

    fun onUserLogin(profile: Map<String, Any?>) {
        this.profile.clear()
        this.profile.putAll(profile)
    }

    companion object {
        private var instance: CleverTapAPI? = null
        private var lastChannelId: String? = null
        var logLevel = LogLevel.OFF
            private set
        /** The pushes handed to createNotification, in order. */
        val renderedPushes = mutableListOf<Bundle>()

        @JvmStatic
        fun getDefaultInstance(context: Context): CleverTapAPI? =
            instance ?: CleverTapAPI(context.applicationContext).also { instance = it }

        @JvmStatic
        fun setDebugLevel(level: LogLevel) {
            logLevel = level
        }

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
            return NotificationInfo(fromCleverTap, fromCleverTap)
        }

        /** Posts the push's title ("nt") and message ("nm"); a tap opens the app with the payload. */
        @JvmStatic
        fun createNotification(context: Context, extras: Bundle) {
            renderedPushes.add(extras)
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(extras)
            val channelId = extras.getString("wzrk_cid") ?: lastChannelId ?: "default"
            val notification = android.app.Notification.Builder(context, channelId)
                .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("nt"))
                .setContentText(extras.getString("nm"))
                .setAutoCancel(true)
                .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
                .build()
            context.getSystemService(NotificationManager::class.java).notify(renderedPushes.size, notification)
        }
    }
}
