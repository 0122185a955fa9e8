/*
 * Holds endpoint path strings, with each constant's path kept in value.
 */
package burgerking.id.android.core

enum class OmniEndPoint(val value: String) {
    CART_PREVIEW("cart-preview"),
    ORDER_FETCH("order-fetch"),
    ORDER_ADD("order-add"),
}
