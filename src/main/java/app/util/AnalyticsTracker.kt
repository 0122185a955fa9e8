/*
 * Sends the app's analytics events and user profile. logEvent pushes one event to both CleverTap
 * and Firebase under the same name and properties, and most of the typed helpers below only fix
 * the event name and property keys before calling it. profile builds the CleverTap user profile
 * from the values that UserSessionHelper.saveUserData stores in PreferenceStore, and
 * initializeProfile and pushProfile send it. Every CleverTap call fetches getDefaultInstance
 * again, so the object keeps no state of its own.
 */
package app.util

import android.content.Context
import android.location.Location
import androidx.core.os.bundleOf
import app.data.realm.CartItem
import app.data.realm.ProductVariant
import burgerking.id.android.models.Order
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's events and user profile for CleverTap and Firebase Analytics. Add-to-cart reaches
 * Firebase and Branch through FirebaseCartLogger and BranchCartLogger.
 */
object AnalyticsTracker {

    /**
     * One event, under the same name and properties, to CleverTap and Firebase.
     */
    fun logEvent(context: Context, name: String, properties: Map<String, Any> = emptyMap()) {
        // The !! turns a missing default CleverTap instance into a NullPointerException before
        // anything is sent, so Firebase then gets no event either.
        CleverTapAPI.getDefaultInstance(context)!!.pushEvent(name, properties)
        // bundleOf accepts only Bundle-compatible values and throws IllegalArgumentException for
        // any other type. The maps built here hold only strings and numbers.
        FirebaseAnalytics.getInstance(context).logEvent(name, bundleOf(*properties.toList().toTypedArray()))
    }

    /**
     * Reads the keys that UserSessionHelper.saveUserData writes. Any gender other than "male",
     * including the empty value stored for an unknown gender, becomes "F".
     */
    private fun profile(context: Context): Map<String, Any> {
        val prefs = PreferenceStore(context)
        return mapOf(
            "Identity" to prefs.getInt("userId").toString(),
            "Name" to prefs.getString("name"),
            "Email" to prefs.getString("email"),
            "Phone" to prefs.getString("mobile_number"),
            "Gender" to if (prefs.getString("gender") == "male") "M" else "F"
        )
    }

    /**
     * Starts the CleverTap profile of the signed-in user; App repeats this on launch until it ran.
     */
    fun initializeProfile(context: Context) {
        CleverTapAPI.getDefaultInstance(context)!!.onUserLogin(profile(context))
        // The flag is stored only after onUserLogin returns, so a throw leaves it false and the
        // profile is started again later.
        PreferenceStore(context).putBoolean("cleverTapInitialized", true)
    }

    fun pushProfile(context: Context) {
        CleverTapAPI.getDefaultInstance(context)!!.pushProfile(profile(context))
    }

    fun setLocation(context: Context, location: Location) {
        CleverTapAPI.getDefaultInstance(context)!!.setLocation(location)
    }

    fun addToCartEvent(context: Context, item: CartItem, quantity: Int) {
        // A cart item without a variant throws here, before any event is sent.
        val variant = item.variantRef!!
        // Unlike the helpers below, this event goes only to CleverTap and not through logEvent.
        CleverTapAPI.getDefaultInstance(context)!!.pushEvent(
            "add_to_cart", mapOf("item_id" to variant.code, "item_name" to variant.name, "quantity" to quantity, "value" to item.totalPrice)
        )
    }

    fun viewProductEvent(context: Context, variant: ProductVariant, groupName: String) =
        logEvent(context, "view_item", mapOf("item_id" to variant.code, "item_name" to variant.name, "item_category" to groupName, "price" to variant.price))

    fun viewCategoryEvent(context: Context, categoryName: String) = logEvent(context, "view_item_list", mapOf("item_category" to categoryName))

    fun searchProductEvent(context: Context, query: String, resultCount: Int) =
        logEvent(context, "search", mapOf("search_term" to query, "count" to resultCount))

    fun viewCartEvent(context: Context, itemCount: Int, total: Double) =
        logEvent(context, "view_cart", mapOf("quantity" to itemCount, "value" to total, "currency" to "IDR"))

    fun beginCheckoutEvent(context: Context, total: Double, itemCount: Int) =
        logEvent(context, "begin_checkout", mapOf("value" to total, "quantity" to itemCount, "currency" to "IDR"))

    /**
     * Only the second element of the payment method's value pair is sent as the payment type.
     */
    fun beginPaymentEvent(context: Context, total: Double, paymentMethod: Order.PaymentMethod) =
        logEvent(context, "add_payment_info", mapOf("value" to total, "payment_type" to paymentMethod.value.second, "currency" to "IDR"))

    fun enterPhoneEvent(context: Context, mobileNumber: String) = logEvent(context, "enter_phone", mapOf("mobile_number" to mobileNumber))

    fun gameStartedEvent(context: Context) = logEvent(context, "game_started")

    fun shakePerformedEvent(context: Context) = logEvent(context, "shake_performed")

    fun voucherClaimedEvent(context: Context) = logEvent(context, "voucher_claimed")
}
