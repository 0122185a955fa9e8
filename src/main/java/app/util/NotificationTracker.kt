/*
 * Builds a click event from a notification intent's extras, the stored userId and the order
 * channel. The event is passed to FirestoreHelper only when the intent has both a template id and
 * code.
 */
package app.util

import android.content.Context
import android.content.Intent
import java.util.Date

object NotificationTracker {

    fun trackNotificationClick(intent: Intent, context: Context) {
        // Missing extras become "", so the blank check below can reject them.
        val templateId = intent.getStringExtra("template_id") ?: ""
        val templateCode = intent.getStringExtra("template_code") ?: ""

        val userId = PreferenceStore(context).getInt("userId")
        val event = linkedMapOf<String, Any>(
            "title" to (intent.getStringExtra("title") ?: ""),
            "body" to (intent.getStringExtra("body") ?: ""),
            "image" to (intent.getStringExtra("image") ?: ""),
            "created" to Date(),
            "event" to "click",
            "user_id" to userId,
            "template_id" to templateId,
            "template_code" to templateCode,
            "channel" to AppConstants.orderChannel
        )
        // The event map is built in all cases but is sent only when both template fields are
        // non-blank.
        if (!templateId.isBlank() && !templateCode.isBlank()) {
            FirestoreHelper.logNotificationEvent(
                templateId,
                templateCode,
                userId.toString(),
                event
            )
        }
    }
}
