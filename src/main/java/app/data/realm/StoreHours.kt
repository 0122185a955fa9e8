/*
 * Stores a store's opening hours per day of the week, one Realm row per store and day. Entries are
 * parsed from JSON and written with insertOrUpdate as each one is read, and fromJsonArray returns
 * the written objects in array order.
 */
package app.data.realm

import app.util.DateUtils
import burgerking.id.android.models.Store
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Opening hours of a store for one day of the week.
 */
@RealmClass
open class StoreHours : RealmObject() {
    @PrimaryKey
    var key: String = ""
    var day: Int = 0
    var openTime: Date? = null
    var closeTime: Date? = null
    var store: Store? = null

    companion object StoreHoursFactory {
        fun fromJson(realm: Realm, data: JSONObject, store: Store) : StoreHours {
            val storeHours = StoreHours()
            // Store id and day form the primary key, so store 12 and day 3 give "12-3". Syncing
            // the same day again overwrites the earlier row.
            storeHours.key = "${store.getId()}-${data.getInt("day")}"
            storeHours.day = data.getInt("day")
            // Times are parsed with the pattern HH:mm, such as "09:30".
            storeHours.openTime = data.getString("opening_time").let {
                DateUtils.parseDate(it, "HH:mm")
            }
            storeHours.closeTime = data.getString("closing_time").let {
                DateUtils.parseDate(it, "HH:mm")
            }
            storeHours.store = store
            // Needs a write transaction, and the unmanaged object is returned, not the stored
            // copy.
            realm.insertOrUpdate(storeHours)
            return storeHours
        }

        fun fromJsonArray(realm: Realm, response: JSONArray, store:Store) : RealmList<StoreHours> {
            val list = RealmList<StoreHours>()
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                list.add(fromJson(realm, obj, store))
            }
            return list
        }
    }
}
