/*
 * Stores push notifications as inbox rows in Realm and queries them through companion functions,
 * each of which opens the default Realm instance. fromPushData builds an unsaved message from a
 * push payload. The query functions read stored messages back, either newest first or filtered by
 * isRead.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class InboxMessage : RealmObject() {
    @PrimaryKey
    lateinit var uuid: String
    var body: String? = ""
    var title: String? = ""
    var actionUrl: String? = ""
    var bigPicture: String? = ""
    var created: Date? = null
    /**
     * New messages start unread, so findUnread and countUnread include them until this flag is
     * set.
     */
    var isRead: Boolean = false
    
    companion object {

        fun findAllSortedByCreated(): RealmResults<InboxMessage> {
            return Realm.getDefaultInstance()
                    .where(InboxMessage::class.java)
                    .findAll()
                    .sort("created", Sort.DESCENDING)
        }

        /**
         * Throws NullPointerException when no stored message has this uuid, because findFirst
         * returns null and the result is forced non-null.
         */
        fun findByUuid(uuid: String): InboxMessage {
            return Realm.getDefaultInstance()
                    .where(InboxMessage::class.java)
                    .equalTo("uuid", uuid)
                    .findFirst()!!
        }

        fun findUnread(): RealmResults<InboxMessage>{
            return Realm.getDefaultInstance()
                    .where(InboxMessage::class.java)
                    .equalTo("isRead", false)
                    .findAll()
        }

        fun countUnread(): Int{
            val unread = findUnread()
            return unread.size
        }

        fun fromPushData(data: Map<String, String>, isCleverTap: Boolean): InboxMessage {
            val message = InboxMessage()
            // A fresh random key means the same payload received twice yields two separate rows.
            message.uuid = UUID.randomUUID().toString()
            // CleverTap pushes carry their own payload keys
            if (isCleverTap) {
                message.body = data["nm"]
                message.title = data["nt"]
                // Without this key, bigPicture keeps its empty-string default, while a missing
                // body or title key becomes null.
                if (data.containsKey("wzrk_bp")) {
                    message.bigPicture = data["wzrk_bp"]
                }
            } else {
                message.body = data["body"]
                message.title = data["title"]
                if (data.containsKey("image")) {
                    message.bigPicture = data["image"]
                }
            }
            // The timestamp is the device clock at parse time. The message is returned unsaved, so
            // the caller must persist it.
            message.created = Date()
            return message
        }
    }

}
