/*
 * Logs a Firebase Analytics add_to_cart event for one cart line. It uses the variant's code and
 * name, the quantity passed in, the line's total price as value and the currency fixed to IDR.
 */
package app.util

import android.content.Context
import android.os.Bundle
import app.data.realm.Order2
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseCartLogger {
    fun logAddToCart(context: Context, cartItem: Order2, quantity: Int) {
        // The cart item must have a variantRef, or the !! throws.
        val variantRef = cartItem.variantRef!!
        val params = Bundle().apply {
            putString(FirebaseAnalytics.Param.CURRENCY, "IDR")
            putString(FirebaseAnalytics.Param.ITEM_ID, variantRef.code)
            putString(FirebaseAnalytics.Param.ITEM_NAME, variantRef.name)
            putLong(FirebaseAnalytics.Param.QUANTITY, quantity.toLong())
            putDouble(FirebaseAnalytics.Param.VALUE, cartItem.totalPrice)
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params)
    }
}
