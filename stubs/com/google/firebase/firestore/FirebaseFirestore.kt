// Stand-in for Cloud Firestore (a database service, not served): documents kept in memory, keyed by path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date
import java.util.UUID

class FirebaseFirestore private constructor() {
    val documents = LinkedHashMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        internal val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(): DocumentReference = DocumentReference(firestore, path + "/" + UUID.randomUUID().toString().replace("-", ""))
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    /** A map's server-timestamp fields take the time of the write. */
    fun set(data: Any): Task<Void> {
        val fields = (data as Map<*, *>).entries.associate { (key, value) ->
            key.toString() to (if (value === FieldValue.SERVER_TIMESTAMP) Date() else value)
        }
        synchronized(firestore) { firestore.documents[path] = fields }
        return Tasks.forResult(null)
    }
}

class FieldValue private constructor() {
    companion object {
        internal val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
