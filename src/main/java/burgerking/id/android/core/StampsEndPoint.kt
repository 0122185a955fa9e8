/*
 * Holds endpoint path strings, with each constant's path kept in value.
 */
package burgerking.id.android.core

enum class StampsEndPoint(val value: String) {
    USER_SYNC("user-sync"),
    REDEEM_REWARD("redeem-reward"),
}
