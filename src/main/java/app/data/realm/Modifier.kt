/*
 * Stores a single option choice in Realm, linked to a ProductOption group and optionally to a
 * ProductVariant, and imports such choices from server JSON. fromJsonArray first marks every
 * stored modifier inactive, builds id maps of groups and variants, then passes each payload entry
 * to fromJson, which upserts it with isActive set to true. Rows absent from the latest payload
 * therefore stay in Realm but inactive, and findAllActive filters them out. Both import methods
 * call insertOrUpdate on the given realm, so they must run inside a write transaction on it.
 */
package app.data.realm

import burgerking.id.android.core.Server
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import org.json.JSONArray
import org.json.JSONObject

open class Modifier : RealmObject() {
    var id: Int = 0

    var modifierGroup: ProductOption? = null

    var code: String? = null

    var name: String? = null

    var price: Double? = null

    var position: Int? = null

    var isActive: Boolean? = null

    var variant: ProductVariant? = null

    var imageUrl: String? = null

    var upsizedVersion: Int? = null

    var type: Int? = null

    /**
     * Gives every nullable field a non-null default, so type and upsizedVersion stay 0 when the
     * JSON carries null for them.
     */
    init {
        code = ""
        name = ""
        price = 0.0
        position = 0
        isActive = false
        imageUrl = ""
        upsizedVersion = 0
        type = 0
    }

    // Looks up the modifier whose id equals this modifier's upsizedVersion
    fun findUpsizedVersion(): Modifier? {
        // Queries the default Realm instance, not the one this object came from; with
        // upsizedVersion still 0 it looks for a modifier whose id is 0.
        return Realm.getDefaultInstance()
            .where(Modifier::class.java)
            .equalTo("id", upsizedVersion)
            .findFirst()
    }

    companion object {
        fun fromJson(realm: Realm, jsonObject: JSONObject, modifierGroup: ProductOption,
                     variant: ProductVariant?): Modifier {
            val modifier = Modifier()
            // getInt and getString throw JSONException when a key is missing, which aborts the
            // whole import loop in fromJsonArray.
            modifier.id = jsonObject.getInt("id")
            modifier.modifierGroup = modifierGroup
            modifier.code = jsonObject.getString("code")
            modifier.name = jsonObject.getString("name")
            modifier.price = jsonObject.getDouble("price")
            modifier.imageUrl = resolveImageUrl(jsonObject.getString("photo"))
            modifier.variant = variant
            // Setting true here undoes the deactivation pass in fromJsonArray for every modifier
            // present in the payload.
            modifier.isActive = true
            modifier.position = jsonObject.getInt("position")
            if (!jsonObject.isNull("type")) {
                modifier.type = jsonObject.getInt("type")
            }
            if (!jsonObject.isNull("upsized_version")) {
                modifier.upsizedVersion = jsonObject.getInt("upsized_version")
            }
            // insertOrUpdate copies the data into Realm; the object returned is still the
            // unmanaged instance built above.
            realm.insertOrUpdate(modifier)
            return modifier
        }

        fun fromJsonArray(realm: Realm, jsonArray: JSONArray): RealmList<Modifier> {
            val modifiers = RealmList<Modifier>()

            //set all modifier inactive
            val inactiveModifiers = realm.where(Modifier::class.java).findAll()
            for (modifier in inactiveModifiers) {
                modifier.isActive = false
                realm.insertOrUpdate(modifier)
            }

            //get all modifier groups
            val modifierGroups = Realm.getDefaultInstance().where(ProductOption::class.java).findAll()
            val modifierGroupIdMap = HashMap<Int?, ProductOption>()
            for (modifierGroup in modifierGroups) {
                modifierGroupIdMap[modifierGroup.id] = modifierGroup
            }

            //get all variants that have modifiers
            val variants = Realm.getDefaultInstance().where(ProductVariant::class.java).findAll()
            val variantIdMap = HashMap<Int?, ProductVariant>()
            for (variant in variants) {
                // Only variants with at least one entry in modifierIds are indexed, so a
                // variant_id pointing at any other variant resolves to null.
                if (variant.modifierIds.size > 0) {
                    variantIdMap[variant.id] = variant
                }
            }

            var i = 0
            while (i <= jsonArray.length() - 1) {

                val jsonModifier = jsonArray.getJSONObject(i)
                val groupId = jsonModifier.getInt("group_id")
                val modifierGroup = modifierGroupIdMap[groupId]
                // An entry whose group_id matches no stored ProductOption is skipped and adds
                // nothing to the returned list.
                if (modifierGroup == null) {
                    i++
                    continue
                }

                val variant = if (!jsonModifier.isNull("variant_id")) {
                    variantIdMap[jsonModifier.getInt("variant_id")]
                } else null
                modifiers.add(
                    fromJson(
                        realm, jsonArray.getJSONObject(i),
                        modifierGroup, variant
                    )
                )

                i++
            }

            return modifiers
        }

        fun findAllByIds(realm: Realm,
                         ids: Array<Int>): RealmResults<Modifier> {
            return realm.where(Modifier::class.java)
                .`in`("id", ids)
                .findAll()
        }

        fun findByCode(code: String): Modifier? {
            return Realm.getDefaultInstance()
                .where(Modifier::class.java)
                .equalTo("code", code)
                .findFirst()
        }

        fun findAllActive(): RealmResults<Modifier> {
            return Realm.getDefaultInstance()
                .where(Modifier::class.java)
                .equalTo("isActive", true)
                .findAll()
        }

        fun resolveImageUrl(image: String): String {
            if (image == "null") {
                return ""
            } else if (image.startsWith("https")) {
                return image
            }

            return (Server.omniUrl.replace("api/mobile/", "")
                    + image)
        }
    }
}
