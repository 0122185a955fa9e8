/*
 * Logs a Branch ADD_TO_CART event for one cart line. A universal object is keyed "item/" plus the
 * variant code and carries product name, SKU, quantity and price, all in IDR, before the event is
 * logged.
 */
package app.util

import android.content.Context
import app.data.realm.Order2
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType

object BranchCartLogger {
    fun logAddToCartBranch(
        context: Context,
        cartItem: Order2,
        quantity: Int) {
        // The cart item must have a variantRef, or the !! throws.
        val variantRef = cartItem.variantRef!!
        val branchObject = AppUtils.createBranchObject(
            "Add to Cart",
            "Add to Cart",
            "item/" + variantRef.code)
        val contentMetadata = ContentMetadata()
            .setProductName(variantRef.name)
            .setQuantity(quantity.toDouble())
            .setSku(variantRef.code)
        // The price is the line's totalPrice, not a unit price, while quantity comes from the
        // argument.
        branchObject.setContentMetadata(contentMetadata.setPrice(cartItem.totalPrice, CurrencyType.IDR))
        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
            .addContentItems(branchObject)
            .setCurrency(CurrencyType.IDR)
            .logEvent(context)
    }
}
