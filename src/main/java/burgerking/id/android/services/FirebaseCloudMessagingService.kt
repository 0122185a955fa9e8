/*
 * Receives Firebase data pushes, saves each usable one as an inbox message in Realm, and shows a
 * notification that opens MainActivity. onMessageReceived copies the payload into a Bundle, asks
 * CleverTap whether the push is its own, drops messages without a title or body, stores the
 * message and writes its uuid back into the payload. CleverTap pushes are handed back to
 * CleverTap; the rest go through sendNotification, which fills the launch intent and sets the
 * shared channelId. The notification is either shown at once or, when an image is given, shown
 * later by the Fresco callback. New FCM tokens are saved to preferences.
 */
package burgerking.id.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.data.realm.InboxMessage
import app.util.PreferenceStore
import com.facebook.drawee.backends.pipeline.Fresco
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.imagepipeline.request.ImageRequest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.realm.Realm
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.image.CloseableImage
import java.util.Date
import java.util.Random

class FirebaseCloudMessagingService : FirebaseMessagingService() {
    /**
     * Written by sendNotification and read by showNotification, which may run later from the image
     * callback.
     */
    var channelId: String = ""

    /**
     * Only the ordinals are used: DEFAULT is 0 through VARIANT_DETAIL at 5.
     */
    enum class TYPE {
        DEFAULT,
        REWARD_INDEX,
        REWARD_DETAIL,
        VOUCHER_INDEX,
        VOUCHER_DETAIL,
        VARIANT_DETAIL
    }

    /**
     * Completes a notification once Fresco finishes the image fetch; on success or failure the
     * notification is still shown.
     */
    class ImageNotificationCallback(
            private val builder: NotificationCompat.Builder,
            private val body: String?,
            private val service: FirebaseCloudMessagingService
    ) : BaseBitmapDataSubscriber() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
            service.showNotification(builder)
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            val style = NotificationCompat.BigPictureStyle()
            // A null bitmap falls back to the body text, so the notification is not lost.
            builder.setStyle(if (bitmap != null) style.bigPicture(bitmap) else NotificationCompat.BigTextStyle().bigText(body))
            service.showNotification(builder)
        }
    }

    fun showNotification(notificationBuilder: NotificationCompat.Builder) {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels only exist from Android O; the channel id doubles as its visible name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The current time in milliseconds, truncated to Int, serves as the notification id, so a
        // new push does not replace an earlier one.
        mNotificationManager.notify(Date().getTime().toInt(), notificationBuilder.build())
    }

    /**
     * Copies display fields into the intent and maps the push type to a TYPE ordinal. For example,
     * type "reward" with reward_id "42" puts id "42" and returns 2, while "voucher" without
     * voucher_template_id returns 3.
     */
    fun populateIntent(map: MutableMap<String, String>, intent: Intent): Int {
        intent.putExtra("source", "notification")
        intent.putExtra("title", map["title"])
        intent.putExtra("body", map["body"])
        intent.putExtra("image", map["image"])
        intent.putExtra("template_code", map["code"])
        intent.putExtra("template_id", map["id"])
        if (map.containsKey("type")) {
            intent.putExtra("type", map["type"]!!)
            when (map["type"]) {
                "voucher" -> {
                    return if (map.containsKey("voucher_template_id")) {
                        intent.putExtra("id", map["voucher_template_id"]!!)
                        TYPE.VOUCHER_DETAIL.ordinal
                    } else {
                        TYPE.VOUCHER_INDEX.ordinal
                    }
                }
                "reward" -> {
                    return if (map.containsKey("reward_id")) {
                        intent.putExtra("id", map["reward_id"]!!)
                        TYPE.REWARD_DETAIL.ordinal
                    } else {
                        TYPE.REWARD_INDEX.ordinal
                    }
                }
                "variant" -> {
                    if (map.containsKey("variant_id")) {
                        // variant_id is parsed as an Int, so a non-numeric value throws
                        // NumberFormatException.
                        intent.putExtra("variantID", map["variant_id"]!!.toInt())
                        intent.putExtra("groupName", "Popup")
                    }
                    return TYPE.VARIANT_DETAIL.ordinal
                }
            }
            // An unknown type keeps its type extra but is treated as DEFAULT.
            return TYPE.DEFAULT.ordinal
        } else {
            intent.putExtra("type", "notification")
            // onMessageReceived writes uuid into the map before calling, so the non-null assertion
            // holds on that path.
            intent.putExtra("uuid", map["uuid"]!!)
            return TYPE.DEFAULT.ordinal
        }
    }

    fun sendNotification(context: Context, map: MutableMap<String, String>) {
        val messageBody = map["body"]
        val title = map["title"]
        val intent = Intent(context, MainActivity::class.java)
        // Adding a random number varies the request code, so pending intents with different extras
        // do not share one slot.
        val identifier = populateIntent(map, intent) + Random().nextInt()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setPackage(packageName)

        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(this, identifier, intent,
                PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, identifier, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A channel value of "NEWS" picks NEWS, any other value picks ACTIVITY_NOTIFICATION, and
        // no channel key picks "Burger-King".
        channelId = if (map.containsKey("channel")) {
            if (map["channel"] == "NEWS") "NEWS" else "ACTIVITY_NOTIFICATION"
        } else "Burger-King"

        val notificationBuilder = NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_bk_notif_icon)
            .setContentTitle(title)
            .setColor(0x2B131A)
            .setContentText(messageBody)
            .setSound(defaultSoundUri)
            .setAutoCancel(true)
            .setPriority(3)
            .setContentIntent(pendingIntent)
            .setChannelId(channelId)

        // The fetch is asynchronous; ImageNotificationCallback shows the notification on the UI
        // thread.
        if (map.containsKey("image")) {
            val request = ImageRequest.fromUri(map["image"]!!)
            Fresco.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(ImageNotificationCallback(notificationBuilder, messageBody, this), UiThreadImmediateExecutorService.getInstance())
        } else {
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            showNotification(notificationBuilder)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.getData()

        // Pushes with an empty data map are neither stored nor shown.
        if (data.isEmpty()) return

        val bundle = Bundle().apply {
            data.forEach {
                this.putString(it.key, it.value)
            }
        }

        val notificationInfo = CleverTapAPI.getNotificationInfo(bundle)

        val inboxMessage = InboxMessage.fromPushData(data, notificationInfo.fromCleverTap)

        // Messages missing a title or body are dropped before anything is stored or displayed.
        if (inboxMessage.title.isNullOrEmpty()) return

        if (inboxMessage.body.isNullOrEmpty()) return

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { realm.insertOrUpdate(inboxMessage) }
        realm.close()

        // Puts the stored message's uuid into the payload so populateIntent can pass it to
        // MainActivity.
        data["uuid"] = inboxMessage.uuid

        if (notificationInfo.fromCleverTap) {
            CleverTapAPI.createNotification(this, bundle)
        } else {
            sendNotification(this, data)
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        // Stored under "fcmToken" and overwritten by each new token.
        PreferenceStore(this).putString("fcmToken", newToken)
    }
}
