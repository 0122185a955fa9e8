/*
 * Records a modifier chosen for a cart line, pointing back to its Order2 line and naming the
 * modifier by code. Price and name are not copied in. Each call looks up the Modifier row with the
 * same code, so both follow the current catalogue.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class OrderModifier: RealmObject() {
    @PrimaryKey
    lateinit var uuid:String

    var order: Order2? = null

    var quantity:Int = 0
    var code:String? = ""

    fun updateUuid(uuid: String) {
        this.uuid = uuid
    }

    fun updateOrder(order: Order2?) {
        this.order = order
    }

    fun updateQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun updateCode(code: String?) {
        this.code = code
    }

    fun getQuantityValue(): Int {
        return quantity
    }

    fun getCodeText():String?{
        return code
    }
    /**
     * Throws when no Modifier has this code or its price is null.
     */
    fun getPrice(): Double {
        return Realm.getDefaultInstance().use { it.where(Modifier::class.java).equalTo("code", code).findFirst()!!.price!! }
    }

    fun getModifierDefinition(): Modifier {
       return Realm.getDefaultInstance().where(Modifier::class.java).equalTo("code", code).findFirst()!!
    }

    fun getModifierName():String{
        return getModifierDefinition().name!!
    }


}
