/*
 * Compile-time names and codes shared across the app: the notification channel, the promotions
 * category, the soda modifier codes, the order channel and the activity request codes.
 */
package app.util

object AppConstants {
    // Places is a stand-in here, so an empty key is enough.
    const val googleApiKey = ""

    // The notification channel that CleverTap creates; the push service falls back to the same id.
    const val brandKey = "Burger-King"
    /**
     * Has the same value as brandKey.
     */
    const val brandName = brandKey
    const val promotionsCategory = "Promotions"

    const val guestEmail = "support@shop.example"

    /** Modifier codes of the sodas; DrinkAdapter preselects the last one a product offers. */
    val sodaCodes = listOf("SODA")

    /** The order-taking channel sent with previews, orders and payment settings. */
    const val orderChannel = 2

    // Request codes. PromoEntryActivity starts with promoRequestCode and its callers check it.
    const val promoRequestCode = 101
    /**
     * The request codes differ from one another, so one onActivityResult can tell the three
     * results apart.
     */
    const val searchRequestCode = 102
    const val gameResultRequestCode = 103
}
