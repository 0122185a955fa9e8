/*
 * Downloads a store's inventory for one order type and writes it to the local Realm catalogue. On
 * success it first records the order type and store code in OrderPreferences and clears the cart
 * if it has expired. It then writes groups, products, variants, modifier groups and modifiers in
 * one transaction before calling onSyncFinished. A failed request only reaches onSyncError.
 */
package app.orders

import android.content.Context
import app.data.realm.Category
import app.data.realm.Modifier
import app.data.realm.Product
import app.data.realm.ProductOption
import app.data.realm.ProductVariant
import app.util.OrderPreferences
import app.util.OrderingApi
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import io.realm.Realm
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class InventorySyncPresenter(val context: Context, val view: InventorySyncView) {

    fun syncInventory(storeCode: String, orderType: Order.Type) {
        // Prepare query params
        val queryParams = ProductVariant.buildQueryParams(context, storeCode)
        queryParams.put("order_type", orderType.value)

        val link = "v2/inventories/sync"

        OrderingApi.buildGetRequest(context, link, queryParams)
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onError(error: ANError) {
                        view.onSyncError(error)
                    }

                    override fun onResponse(response: JSONObject?) {
                        // Save Preferences
                        OrderPreferences.saveOrderType(context, orderType)
                        OrderPreferences.saveStoreCode(context, storeCode)

                        // Save response data
                        val realm = Realm.getDefaultInstance()

                        // Reset Cart Data if cart expired
                        if (OrderPreferences.isCartExpired(context)) OrderPreferences.resetCartData(context)

                        // If any array is missing or a parser throws, Realm cancels every write in
                        // this transaction.
                        realm.executeTransaction {
                            // Save Group
                            Category.fromJsonArray(context, realm, response!!.getJSONArray("groups"))

                            // Save Products
                            Product.fromJsonArray(context, realm, response.getJSONArray("products"))

                            // Save Variants
                            ProductVariant.syncFromJson(realm, response.getJSONArray("variants"))

                            // Save Modifier Groups
                            ProductOption.fromJsonArray(realm, response.getJSONArray("modifier_groups"))

                            // Save Modifiers
                            Modifier.fromJsonArray(realm, response.getJSONArray("modifiers"))
                        }

                        // This runs only if the transaction completes; an exception from it skips
                        // the call.
                        view.onSyncFinished()
                    }
                })
    }

    interface InventorySyncView {
        fun onSyncFinished()
        fun onSyncError(error: ANError)
    }
}
