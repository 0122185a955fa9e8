/*
 * Parses product options from JSON into Realm objects and syncs the stored set. fromJson only
 * builds an unmanaged object. fromJsonArray resets the stored options to inactive, then saves the
 * parsed ones in a single insertOrUpdate call, so it must run inside a Realm write transaction.
 */
package app.data.realm

import app.util.JsonUtils
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

open class ProductOption : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var code: String? = ""
    var name: String? = ""
    var active: Boolean? = false
    var type: Int = 0
    var displayType: Int = 0
    var position: Int = 0
    /**
     * Null means no limit was given, because fromJson leaves it null when the key is absent or
     * JSON null.
     */
    var minQuantity: Int? = null
    var maxQuantity: Int? = null
    var required: Boolean = false

    companion object {
        /**
         * The keys code, name, position, display_type and type are mandatory, and a missing one
         * throws JSONException. When "required" is absent, the field stays false.
         */
        fun fromJson(jsonObject: JSONObject): ProductOption {
            val item = ProductOption()
            item.id = jsonObject.getInt("id")
            item.code = jsonObject.getString("code")
            item.name = jsonObject.getString("name")
            item.active = true
            item.position = jsonObject.getInt("position")
            item.displayType = jsonObject.getInt("display_type")
            item.type = jsonObject.getInt("type")
            if (JsonUtils.hasNonNullKey(jsonObject, "min_quantity")) {
                item.minQuantity = jsonObject.getInt("min_quantity")
            }
            if (JsonUtils.hasNonNullKey(jsonObject, "max_quantity")) {
                item.maxQuantity = jsonObject.getInt("max_quantity")
            }
            if (JsonUtils.hasNonNullKey(jsonObject, "required")) {
                item.required = jsonObject.getBoolean("required")
            }
            return item
        }

        fun fromJsonArray(realm: Realm, jsonArray: JSONArray): RealmList<ProductOption> {
            // Stored options not present in the new data remain, but inactive
            val all = realm.where(ProductOption::class.java).findAll()
            for (item in all) {
                item.active = false
                realm.insertOrUpdate(item)
            }

            val items = RealmList<ProductOption>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                items.add(ProductOption.fromJson(json))
            }
            // The parsed items carry active = true, so upserting them by id re-enables the options
            // flagged inactive above.
            realm.insertOrUpdate(items)
            return items
        }
    }

}
