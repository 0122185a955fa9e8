/*
 * Holds the current order context (order type, store, option and promo) in PreferenceStore and
 * ties the cart's lifetime to the inventory. syncInventoryForStore runs InventorySyncPresenter
 * and, when it succeeds, stamps the "inventories" timestamp through ParticipationHelper.
 * isCartExpired measures its 300-second window from that timestamp, and resetCartData sets it
 * again after emptying the cart. changeOrderContext tells a caller whether a sync is needed before
 * the saved context is trusted.
 */
package app.util

import android.content.Context
import app.orders.InventorySyncPresenter
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError

/**
 * The order context (type, store, option, promo) kept in PreferenceStore, and the inventory sync
 * that goes with it.
 */
object OrderPreferences {

    interface OrderSyncCallback {
        fun onSuccess()
        fun onError(error: ANError?)
    }

    fun saveOrderType(context: Context, type: Order.Type) = PreferenceStore(context).putInt("orderType", type.value)

    /**
     * Dine-in until a type is saved, the type the inventory sync asks for.
     */
    fun getOrderType(context: Context): Order.Type =
        Order.Type.findByValue(PreferenceStore(context).getInt("orderType")) ?: Order.Type.DINEIN

    fun saveStoreCode(context: Context, storeCode: String) = PreferenceStore(context).putString("storeCode", storeCode)

    /**
     * "reference" until a store is saved, the default store of the inventory queries.
     */
    fun getStoreCode(context: Context): String =
        PreferenceStore(context).getString("storeCode").ifEmpty { "reference" }

    fun saveOrderOption(context: Context, option: Order.Option) = PreferenceStore(context).putInt("orderOption", option.value)

    /**
     * The saved int is compared with each option's value, so a value that matches no option, or
     * one that was never saved, gives null.
     */
    fun getOrderOption(context: Context): Order.Option? =
        Order.Option.values().firstOrNull { it.value == PreferenceStore(context).getInt("orderOption") }

    fun savePromoCode(context: Context, code: String) = PreferenceStore(context).putString("promoCode", code)

    fun getPromoCode(context: Context): String = PreferenceStore(context).getString("promoCode")

    fun savePromoName(context: Context, name: String) = PreferenceStore(context).putString("promoName", name)

    fun getPromoName(context: Context): String = PreferenceStore(context).getString("promoName")

    /**
     * The code and the name are always removed together, so a promo name never outlives its code.
     */
    fun clearPromoCode(context: Context) {
        val store = PreferenceStore(context)
        store.remove("promoCode")
        store.remove("promoName")
    }

    /**
     * After an order is placed: the applied promo goes.
     */
    fun clearCheckoutState(context: Context) = clearPromoCode(context)

    /**
     * Forgets the order type, store and option, so the next order starts a new context.
     */
    fun clearOrderPrefs(context: Context) {
        // Afterwards getStoreCode falls back to "reference", getOrderType falls back to its
        // default and getOrderOption gives null.
        val store = PreferenceStore(context)
        store.remove("orderType")
        store.remove("storeCode")
        store.remove("orderOption")
    }

    /**
     * The cart lives as long as the inventory it was filled from: it expires 5 minutes after the
     * last inventory sync (or reset).
     */
    fun isCartExpired(context: Context): Boolean = ParticipationHelper.isCooldownElapsed(context, "inventories", 300)

    fun resetCartData(context: Context) {
        CartStore.clearCart(context)
        // Restamping starts a fresh 300-second window for the empty cart.
        ParticipationHelper.saveCurrentTimestamp(context, "inventories")
    }

    /**
     * True when the type or the store differs from the saved ones (or none are saved), i.e. the
     * inventory must be synced for them. The sync saves them.
     */
    fun changeOrderContext(context: Context, type: Order.Type, storeCode: String): Boolean {
        val store = PreferenceStore(context)
        // The raw stored values are compared, not the defaults that getOrderType and getStoreCode
        // fill in, so a default that was never saved does not count as a match.
        return type.value != store.getInt("orderType") || storeCode != store.getString("storeCode")
    }

    fun syncInventory(context: Context, callback: OrderSyncCallback) =
        syncInventoryForStore(context, getOrderType(context), getStoreCode(context), callback)

    fun syncInventoryForStore(context: Context, type: Order.Type, storeCode: String, callback: OrderSyncCallback) {
        // The timestamp is saved only in onSyncFinished. A failed sync leaves the cart's expiry
        // clock where it was, and the error reaches the callback unchanged.
        InventorySyncPresenter(context, object : InventorySyncPresenter.InventorySyncView {
            override fun onSyncFinished() {
                ParticipationHelper.saveCurrentTimestamp(context, "inventories")
                callback.onSuccess()
            }

            override fun onSyncError(error: ANError) = callback.onError(error)
        }).syncInventory(storeCode, type)
    }
}
