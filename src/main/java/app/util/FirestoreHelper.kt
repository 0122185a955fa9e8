/*
 * Writes notification events to a Firestore collection.
 */
package app.util

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

object FirestoreHelper {
    private const val TOPIC = "notification-events"

    /**
     * Adds the event as one document, as AnalyticsLogger does for requests. The template and user
     * ids travel inside the event.
     */
    fun logNotificationEvent(templateId: String, templateCode: String, userId: String, event: Map<String, Any>) {
        // document() with no id generates a new one, so each call adds a separate document.
        Firebase.firestore.collection(TOPIC).document().set(event)
    }
}
