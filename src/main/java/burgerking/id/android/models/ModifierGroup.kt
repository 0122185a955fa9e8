/*
 * Stores modifier groups parsed from JSON in Realm. fromJsonArray first marks every stored group
 * as not current, then passes each array element to fromJson, which inserts it flagged as current.
 * Both methods insert, so callers need an open Realm write transaction.
 */
package burgerking.id.android.models

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

import org.json.JSONArray
import org.json.JSONObject

open class ModifierGroup : RealmObject() {
    var serverId: Int = 0
    var code: String? = ""
    var name: String? = ""
    var current: Boolean? = false

    companion object {
        /**
         * A missing id, code or name key makes getInt or getString throw a JSONException. The
         * returned object is the same unmanaged instance that was passed to insert.
         */
        fun fromJson(realm: Realm, jsonObject: JSONObject): ModifierGroup {
            val modifierGroup = ModifierGroup()
            modifierGroup.serverId = jsonObject.getInt("id")
            modifierGroup.code = jsonObject.getString("code")
            modifierGroup.name = jsonObject.getString("name")
            modifierGroup.current = true

            realm.insert(modifierGroup)
            return modifierGroup
        }

        fun fromJsonArray(realm: Realm, jsonArray: JSONArray): RealmList<ModifierGroup> {
            val modifiers = RealmList<ModifierGroup>()

            // Mark every stored group as no longer current before importing the new ones
            val storedGroups = realm.where(ModifierGroup::class.java).findAll()
            for (group in storedGroups) {
                group.current = false
                realm.insert(group)
            }
            // With an empty array, 0..-1 is an empty range, so only the flag reset above takes
            // effect.
            for (i in 0..jsonArray.length() - 1) {
                val modifier = fromJson(realm, jsonArray.getJSONObject(i))
                modifiers.add(modifier)
            }

            return modifiers
        }
    }

    /**
     * Each constant holds a string equal to its own name, read back through getValue.
     */
    enum class TYPE private constructor(private val value: String) {
        DRINKS("DRINKS"), ADDON("ADDON");

        fun getValue(): String {
            return value
        }
    }
}
