/*
 * Maps JSON order-event records to Realm objects tied to an Order. fromJsonArray walks the array
 * and calls fromJson for each element. fromJson writes each event immediately, so both functions
 * must run inside an open Realm write transaction.
 */
package app.data.realm

import app.util.DateUtils
import burgerking.id.android.models.Order
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

open class OrderEvent : RealmObject() {

    @PrimaryKey
    var id: Int? = 0
    var action: Int? = 0
    var created: Date? = null
    open var order: Order? = null

    companion object {
        val MIN_COUNT = 3

        val MAX_RETRY = 30

        @JvmField
        val DEFAULT_DELAY = 40

        val DEFAULT_LIMIT = 20

        fun fromJson(realm: Realm, jsonObject: JSONObject, order: Order): OrderEvent {
            val item = OrderEvent()
            item.id = jsonObject.getInt("id")
            item.action = jsonObject.getInt("action")
            item.created = DateUtils.dateFromUnixSeconds(jsonObject.getLong("created"))
            item.order = order
            // insertOrUpdate keys on id, so an event already stored with the same id is
            // overwritten rather than duplicated.
            realm.insertOrUpdate(item)
            return item
        }

        fun fromJsonArray(realm: Realm, jsonArray: JSONArray, order: Order): RealmList<OrderEvent> {
            val items = RealmList<OrderEvent>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val item = fromJson(realm, jsonObject, order)
                items.add(item)
            }
            return items
        }
    }

}
