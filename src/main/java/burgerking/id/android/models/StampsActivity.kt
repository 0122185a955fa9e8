/*
 * Keeps the user's stamp activity history in Realm, rebuilt from a JSON array of entries.
 * replaceAll must run inside a write transaction: it flags every stored entry inactive, calls
 * createFromJson for each item, which parses the item and writes it active, and then deletes
 * entries still inactive. Items without a status are neither written nor returned, so a stored
 * entry with that id is removed by the sweep. findActiveStamps reads the default instance and
 * hides entries whose type was not recognised.
 */
package burgerking.id.android.models

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import app.util.DateUtils
import app.util.JsonUtils

open class StampsActivity : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var typeValue: Int = 0
    var stamps: Int = 0
    var status: Int = 0
    var name: String? = ""
    var storeDisplayName: String? = ""
    var merchantName: String? = ""
    var merchantId: String? = ""
    var isActive: Boolean = false
    var createdDate: Date? = null

    /**
     * Maps the stored typeValue back to its constant, falling back to NULL for any value without a
     * constant.
     */
    val typeEnum: TYPE
    get() {
        val typeMap = TYPE.values().associateBy({ it.value }, { it })
        return typeMap[typeValue] ?: TYPE.NULL
    }

    enum class TYPE(val value: Int) {
        NULL(-1),
        TRANSACTION(0),
        REDEMPTION(1),
        AWARD(2),
        CHANGE_BALANCE(7);
    }

    companion object {

        /**
         * Known type codes, used to decide whether an incoming type is stored as is.
         */
        private val typeValues = TYPE.values().map { it.value }

        /**
         * Parses one entry and writes it with insertOrUpdate, so it needs an open write
         * transaction; returns null without writing when "status" is missing or null.
         */
        fun createFromJson(realm: Realm, response: JSONObject) : StampsActivity? {
            val activity = StampsActivity()
            activity.id = response.getInt("id")
            // An unknown code, for example 5, is stored as -1, which findActiveStamps then
            // excludes.
            if (typeValues.contains(response.getInt("type"))) {
                activity.typeValue = response.getInt("type")
            } else {
                activity.typeValue = TYPE.NULL.value
            }

            if (!JsonUtils.hasNonNullKey(response, "status")) return null
            activity.status = response.getInt("status")

            if (JsonUtils.hasNonNullKey(response, "name")) {
                activity.name = response.getString("name")
            }

            if (JsonUtils.hasNonNullKey(response, "created_timestamp")) {
                // The timestamp is read as Unix seconds and converted to a Date.
                activity.createdDate = DateUtils.dateFromUnixSeconds(response.getInt("created_timestamp"))
            }

            if (JsonUtils.hasNonNullKey(response, "merchantName")) {
                activity.merchantName = response.getString("merchantName")
            }

            if (JsonUtils.hasNonNullKey(response, "merchantID")) {
                activity.merchantId = response.getString("merchantID")
            }

            // Marks the entry as present in the latest response so the sweep in replaceAll keeps
            // it.
            activity.isActive = true

            if (JsonUtils.hasNonNullKey(response, "stamps")) {
                activity.stamps = response.getInt("stamps")
            }

            if (JsonUtils.hasNonNullKey(response, "store_display_name")) {
                activity.storeDisplayName = response.getString("store_display_name")
            }

            realm.insertOrUpdate(activity)

            return activity
        }

        fun replaceAll(realm: Realm, responses: JSONArray): RealmList<StampsActivity> {
            // Flags every stored entry inactive; those re-created from the response become active
            // again.
            realm.where(StampsActivity::class.java).findAll().forEach {
                it.isActive = false
                realm.insertOrUpdate(it)
            }

            val list = RealmList<StampsActivity>()

            // For an empty array len is -1, the loop does nothing and every stored entry is
            // deleted.
            val len = responses.length() - 1
            for (index in 0..len) {
                val response = responses.getJSONObject(index)
                val result = createFromJson(realm, response)
                if (result != null) {
                    list.add(result)
                }
            }

            // Removes entries absent from the response or skipped for lacking a status.
            realm.where(StampsActivity::class.java).equalTo("isActive", false).findAll().deleteAllFromRealm()
            return list
        }

        /**
         * Returns entries that survived the last replaceAll and whose type is one of the known
         * codes.
         */
        fun findActiveStamps(): RealmResults<StampsActivity> {
            return Realm.getDefaultInstance()
                    .where(StampsActivity::class.java)
                    .equalTo("isActive", true)
                    .notEqualTo("typeValue", TYPE.NULL.value)
                    .findAll()
        }

    }
}
