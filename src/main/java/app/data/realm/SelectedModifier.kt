/*
 * Stores modifiers attached to an order line received as JSON, keyed by id. fromJson takes id and
 * value from the outer object and name and code from its nested modifier object. It links the
 * result to the given OrderItem and upserts it. That item link is what OrderItem's modifiers
 * backlink reads. Every call writes to the realm, so callers must already be inside a write
 * transaction.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

open class SelectedModifier: RealmObject() {

    @PrimaryKey
    var id:Int = 0
    var name:String? = ""
    var value:Int? = 0
    var code:String? = ""

    var item: OrderItem? = null

    fun updateId(id: Int) {
        this.id = id
    }

    fun updateName(name: String?) {
        this.name = name
    }

    fun updateValue(value: Int?) {
        this.value = value
    }

    fun updateCode(code: String?) {
        this.code = code
    }

    fun updateItem(item: OrderItem?) {
        this.item = item
    }

    fun getValueInteger(): Int? {
        return value
    }



    fun getCodeValue(): String? {
        return code
    }

    companion object {
        fun fromJsonArray(realm: Realm, jsonArray: JSONArray,item: OrderItem): RealmList<SelectedModifier> {
            var result = RealmList<SelectedModifier>()
            // An empty array yields an empty list and saves nothing.
            for (i in 0..(jsonArray.length() - 1)){
                val oneObject  = jsonArray.getJSONObject(i)
                result.add(fromJson(realm, oneObject,item))
            }
            return result
        }

        fun fromJson(realm: Realm, jsonObject: JSONObject,item: OrderItem): SelectedModifier {
            val modifier = SelectedModifier()
            modifier.updateId(jsonObject.getInt("id"))
            val theModifier = jsonObject.getJSONObject("modifier")
            modifier.updateName(theModifier.getString("name"))
            modifier.updateCode(theModifier.getString("code"))

            modifier.updateValue(jsonObject.getInt("value"))
            // The link must be set before the upsert so the stored row appears in the item's
            // backlink.
            modifier.updateItem(item)

            // A repeated id replaces the earlier row, including which item it points to.
            realm.copyToRealmOrUpdate(modifier)
            return modifier
        }

    }
}
