/*
 * Stores the lines of an order received as JSON, keyed by id. fromJsonArray maps each element
 * through fromJson. fromJson first saves the line's modifiers through SelectedModifier, each
 * linked back to this item, and then upserts the item itself. The modifiers are later read through
 * the backlink instead of a stored list. Every call writes to the realm, so callers must already
 * be inside a write transaction.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

open class OrderItem: RealmObject() {

    @PrimaryKey
    var id:Int = 0

    lateinit var name: String
    var quantity:Int = 0
    var subtotal:Double = 0.0
    var notes: String?  = ""

    // modifiers whose "item" link points back to this order item
    @LinkingObjects("item")
    val modifiers: RealmResults<SelectedModifier>? = null

    fun updateId(id: Int) {
        this.id = id
    }

    fun updateName(name: String) {
        this.name = name
    }

    fun updateNotes(notes: String?) {
        this.notes = notes
    }

    fun updateSubtotal(subtotal: Double) {
        this.subtotal = subtotal
    }

    fun updateQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun getQuantityValue(): Int {
        return quantity
    }

    fun getSubtotalValue(): Double {
        return subtotal
    }

    fun getModifierList(): RealmResults<SelectedModifier>? {
        return modifiers
    }

    fun getItemId(): Int {
        return id
    }

    fun getNameValue(): String? {
        return name
    }

    fun getNotesText(): String? {
        return notes
    }

    companion object {
        fun fromJsonArray(realm: Realm,jsonArray: JSONArray): RealmList<OrderItem> {
            var result = RealmList<OrderItem>()
            // An empty array gives an empty list and saves nothing.
            for (i in 0..(jsonArray.length() - 1)){
                val oneObject = jsonArray.getJSONObject(i)
                result.add(fromJson(realm,oneObject))
            }
            return  result
        }

        fun fromJson(realm: Realm,jsonObject: JSONObject): OrderItem {

            var orderItem  = OrderItem()
            orderItem.updateId(jsonObject.getInt("id"))
            orderItem.updateNotes(jsonObject.getString("notes"))
            orderItem.updateSubtotal(jsonObject.getDouble("subtotal"))
            orderItem.updateQuantity(jsonObject.getInt("quantity"))

            // The line's name comes from the nested variant's displayName, not a top-level field.
            val variant = jsonObject.getJSONObject("variant")
            val variantName  = variant.getString("displayName")
            orderItem.updateName(variantName )



            // The returned list is discarded; these modifiers are reached later through the
            // modifiers backlink.
            SelectedModifier.fromJsonArray(realm,jsonObject.getJSONArray("modifiers"),orderItem)


            // Upserting by id replaces any earlier stored line with the same id.
            realm.copyToRealmOrUpdate(orderItem)
            return orderItem
        }
    }
}
