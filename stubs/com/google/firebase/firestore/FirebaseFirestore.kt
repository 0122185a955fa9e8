// Stand-in for Cloud Firestore (a database service, not served): the app only writes logs to it, and those go nowhere.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference()

    companion object {
        internal val instance = FirebaseFirestore()
    }
}

class CollectionReference internal constructor() {
    fun document() = DocumentReference()
}

class DocumentReference internal constructor() {
    /**
     * Drops the data and reports success at once.
     */
    fun set(data: Any): Task<Void> = Tasks.forResult(null)
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp() = FieldValue()
    }
}
