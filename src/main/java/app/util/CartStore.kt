/*
 * Keeps the shopping cart in Realm as CartItem rows, each with OrderModifier rows pointing back to
 * it, and reads and changes it through one Realm instance held by the companion. Adding a variant
 * either raises the quantity of an existing line with the same variant code and identical modifier
 * counts or creates a new line. Quantity changes are written in a transaction first and then
 * reported with the new count to the Firebase, analytics and Branch loggers. Order notes live
 * apart from Realm in PreferenceStore under "notes", and clearCart wipes both stores.
 */
package app.util

import android.content.Context
import app.data.realm.CartItem
import app.data.realm.OrderModifier
import app.data.realm.ProductVariant
import io.realm.Realm
import io.realm.RealmResults
import org.json.JSONArray
import java.util.UUID

open class CartStore {
    companion object CartRepository {
        /**
         * Obtained once, when the companion is first used, and reused by every member below.
         */
        private var defaultRealm: Realm = Realm.getDefaultInstance()

        val realm: Realm
            get() = defaultRealm

        fun items(): RealmResults<CartItem> {
            return realm.where(CartItem::class.java).findAll()
        }

        /**
         * Adds quantity to a line only when both the variant code and the whole modifier map
         * match, so the same variant with different modifiers stays on separate lines. Example: a
         * line for code A with {"x":1} and count 2; adding 3 with {"x":1} makes it 5, while adding
         * with {"x":2} creates a new line.
         */
        fun getOrCreateItem(
            variant: ProductVariant,
            quantity: Int,
            modifierMap: HashMap<String, Int>
        ): CartItem {
            val orders = Realm.getDefaultInstance().where(CartItem::class.java)
                .equalTo("variant.code", variant.code)
                .findAll()

            if (orders.size == 0) {
                return createCartItem(variant, quantity, modifierMap)
            } else {
                for (item in orders) {
                    // HashMap equality needs the same keys with the same counts; an empty map
                    // matches only an empty map.
                    if (modifierMap == item.modifierMap) {
                        realm.executeTransaction {
                            item.updateQuantity(item.itemCount + quantity)
                            realm.insertOrUpdate(item)
                        }
                        return item
                    }
                }

                return createCartItem(variant, quantity, modifierMap)
            }
        }

        /**
         * The item is written in its own transaction before its modifiers, because each
         * OrderModifier links to the already stored item. An empty modifierMap gives an item with
         * no modifiers.
         */
        fun createCartItem(
            variant: ProductVariant,
            quantity: Int,
            modifierMap: HashMap<String, Int>
        ): CartItem {
            // Nullable var because it is assigned inside the transaction lambda and read after it.
            var order: CartItem? = null

            realm.executeTransaction {
                val uuid = UUID.randomUUID()

                order = CartItem()
                order!!.updateUuid(uuid.toString())
                order!!.updateVariant(variant)
                order!!.updateQuantity(quantity)

                realm.insertOrUpdate(order!!)
            }

            for (modifierCode in modifierMap.keys) {
                realm.executeTransaction {
                    val uuid = UUID.randomUUID()

                    val orderModifier = OrderModifier()
                    orderModifier.updateUuid(uuid.toString())
                    orderModifier.updateOrder(order!!)
                    orderModifier.updateCode(modifierCode)
                    orderModifier.updateQuantity(modifierMap[modifierCode]!!)

                    realm.insertOrUpdate(orderModifier)
                }
            }

            return order!!
        }

        /**
         * Returns the count after the write, so the loggers and the caller see the new value.
         */
        fun incrementQuantity(context: Context, id: String): Int {
            val item = CartItem.findByUuid(id)

            realm.executeTransaction {
                item.updateQuantity(item.itemCount + 1)
                realm.insertOrUpdate(item)
            }

            FirebaseCartLogger.logAddToCart(context, item, item.itemCount)
            AnalyticsTracker.addToCartEvent(context, item, item.itemCount)
            BranchCartLogger.logAddToCartBranch(context, item, item.itemCount)

            return item.itemCount
        }

        /**
         * At a count of 1 the item is deleted and 0 is returned; otherwise it drops by one, for
         * example 3 becomes 2.
         */
        fun decrementQuantity(context: Context, id: String): Int {
            val item = CartItem.findByUuid(id)

            if (item.itemCount == 1) {
                // Logged before deletion, since a deleted Realm object can no longer be read.
                FirebaseCartLogger.logAddToCart(context, item, 0)
                AnalyticsTracker.addToCartEvent(context, item, 0)
                BranchCartLogger.logAddToCartBranch(context, item, 0)

                realm.executeTransaction {
                    item.deleteFromRealm()
                }

                return 0
            } else {
                realm.executeTransaction {
                    item.updateQuantity(item.itemCount - 1)
                    realm.insertOrUpdate(item)
                }

                FirebaseCartLogger.logAddToCart(context, item, item.itemCount)
                AnalyticsTracker.addToCartEvent(context, item, item.itemCount)
                BranchCartLogger.logAddToCartBranch(context, item, item.itemCount)

                return item.itemCount
            }
        }

        fun saveNotes(context: Context, notes: String) {
            val store = PreferenceStore(context)
            store.putString("notes", notes)
        }

        fun getNotes(context: Context): String {
            return PreferenceStore(context).getString("notes")
        }

        /**
         * Sum of itemCount over all lines; 0 for an empty cart.
         */
        val totalQuantity: Int
            get() {
                var quantity = 0

                for (order in realm.where(CartItem::class.java).findAll()) {
                    quantity += order.itemCount
                }

                return quantity
            }

        /**
         * Adds each line's own totalPrice; an empty cart gives 0.0.
         */
        val totalPrice: Double
            get() {
                var price = 0.0

                for (order in realm.where(CartItem::class.java).findAll()) {
                    price += order.totalPrice
                }

                return price
            }

        /**
         * One JSON element per cart line, in the order the query returns them.
         */
        fun toJsonArray(): JSONArray {
            val carts = JSONArray()

            for (cart in items()) {
                carts.put(cart.toJson())
            }

            return carts
        }

        fun clearCart(context: Context) {
            realm.executeTransaction {
                // Modifiers are cleared in the same transaction, so none are left behind without
                // their item.
                realm.where(CartItem::class.java).findAll().deleteAllFromRealm()
                realm.where(OrderModifier::class.java).findAll().deleteAllFromRealm()
            }

            val store = PreferenceStore(context)
            store.remove("notes")
        }
    }
}
