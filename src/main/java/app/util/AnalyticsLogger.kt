/*
 * Writes one Firestore document per network request to the mobile-logging collection, holding the
 * request payload, response body, status code, user identifiers and timing fields. The two typed
 * entry points only turn their endpoint's value into the logging key and hand everything else
 * unchanged to logRequest, so all three produce the same document shape.
 */
package app.util

import burgerking.id.android.core.OmniEndPoint
import burgerking.id.android.core.StampsEndPoint
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.util.Date

object AnalyticsLogger {
    private const val TOPIC = "mobile-logging"

    fun logRequest(endPoint: String, fullUrl: String, payload: Map<String, Any?>,
                           requestDate: Date, responseData: Map<String, Any?>?, statusCode: Int?,
                           mobileNumber: String?, userEmail: String?) {
        // received_at is filled in by the Firestore server when the write lands, while
        // requested_at is the caller's device-side Date. expired_at is the current device time
        // offset by a 30-day DateDiff. A null response or status code is stored as a null field
        // rather than left out.
        val log = hashMapOf(
            "request" to payload,
            "response" to responseData,
            "status_code" to statusCode,
            "user_mobile_number" to mobileNumber,
            "user_email" to userEmail,
            "received_at" to FieldValue.serverTimestamp(),
            "full_url" to fullUrl,
            "requested_at" to requestDate,
            "expired_at" to Date().addOffset(DateDiff(day = 30)),
            "logging_key" to endPoint
        )

        Firebase.firestore.collection(TOPIC).document().set(log)
    }

    fun logOmniRequest(endPoint: OmniEndPoint, fullUrl: String, payload: Map<String, Any?>,
                       requestDate: Date, responseData: Map<String, Any?>?, statusCode: Int?,
                       mobileNumber: String?, userEmail: String?) {
        logRequest(endPoint.value, fullUrl, payload, requestDate, responseData, statusCode, mobileNumber, userEmail)
    }

    fun logStampsRequest(endPoint: StampsEndPoint, fullUrl: String, payload: Map<String, Any?>,
                         requestDate: Date, responseData: Map<String, Any?>?, statusCode: Int?,
                         mobileNumber: String?, userEmail: String?) {
        logRequest(endPoint.value, fullUrl, payload, requestDate, responseData, statusCode, mobileNumber, userEmail)
    }
}
