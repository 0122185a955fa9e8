/*
 * Models one cart line, keyed by uuid, holding a product variant, a quantity and free-text notes.
 * Its modifiers are not stored on the object; every accessor queries OrderModifier rows whose
 * order link has this uuid. Prices, the code map and the JSON payload are all rebuilt from that
 * query on each call. Because of this, a modifier added or removed is seen on the next read.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

/** A cart line; CartStore and CartAdapter call it CartItem. */
typealias CartItem = Order2

open class Order2: RealmObject() {

    @PrimaryKey
    lateinit var uuid:String

    var variant: ProductVariant? = null
    var quantity:Int = 0
    var notes: String? = ""

    companion object {
        /**
         * Throws if no stored line has this uuid.
         */
        fun findByUuid(uuid: String): Order2 {
            return Realm.getDefaultInstance().where(Order2::class.java)
                    .equalTo("uuid", uuid).findFirst()!!
        }
    }


    /**
     * Filters through the order link, so only modifiers attached to this line's uuid match.
     */
    fun getModifiers(): RealmResults<OrderModifier> {
        return Realm.getDefaultInstance().where(OrderModifier::class.java)
                .equalTo("order.uuid", uuid).findAll()
    }

    fun saveNotes(data:String){

        val realm  = Realm.getDefaultInstance()
        // Setting notes inside the transaction and then upserting by uuid lets this persist an
        // unmanaged line as well.
        realm.executeTransaction{
            notes = data
            realm.copyToRealmOrUpdate(this)
        }
        realm.close()
    }


    /**
     * Gives a plain list of the modifiers matching at the time of the call.
     */
    fun copyModifiers():RealmList<OrderModifier>{
        val result = RealmList<OrderModifier>()
        for (item in getModifiers()) {
            result.add(item)
        }
        return result
    }

    /**
     * Keyed by modifier code, so two modifiers with the same code leave only the later quantity.
     */
    val modifierMap: HashMap<String, Int> get() {
        val result = HashMap<String, Int>()
        for (item in getModifiers()) {
            result.put(item.code!!, item.quantity)
        }
        return result
    }



    fun updateUuid(uuid: String) {
        this.uuid = uuid
    }

    fun updateQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun updateVariant(variant: ProductVariant?) {
        this.variant = variant
    }

    /**
     * Modifiers add to the unit price before multiplying by quantity: effective price 10 plus one
     * modifier priced 2 with quantity 3 gives 16, and quantity 2 gives 32.
     */
    val totalPrice: Double get() {
        var modifiersPrice = 0.0
        for (modifier in getModifiers()) {
            modifiersPrice += (modifier.getPrice() * modifier.quantity)
        }
        val unitPrice = variant!!.getEffectivePrice() + modifiersPrice
        return unitPrice * quantity
    }

    val itemCount: Int get() {
        return quantity
    }

    /**
     * Same sum as totalPrice, but built on variant.price instead of effectivePrice.
     */
    val totalPriceRaw: Double get() {
        var modifiersPrice = 0.0
        for (modifier in getModifiers()) {
            modifiersPrice += (modifier.getPrice() * modifier.quantity)
        }
        val unitPrice = variant!!.price + modifiersPrice
        return unitPrice * quantity
    }

    val notesText: String? get() {
        return notes
    }
    val variantRef: ProductVariant? get() {
        return variant
    }

    /**
     * Modifiers go out as code/value pairs taken from OrderModifier.
     */
    fun toJson(): JSONObject {
        val result = JSONObject()
        result.put("code", variant!!.code)
        result.put("quantity", quantity)
        val modifiers=JSONArray()

        for (modifier in getModifiers()){
            val modifierJson=JSONObject()
            modifierJson.put("code", modifier.getCodeText())
            modifierJson.put("value", modifier.getQuantityValue())
            modifiers.put(modifierJson)
        }
        result.put("modifiers", modifiers)
        // The notes key is only sent when the text is non-empty.
        if (notes!!.isNotEmpty()) {
            result.put("notes", notes)
        }
        return result
    }

}
