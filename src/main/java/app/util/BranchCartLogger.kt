package app.util

import android.content.Context
import app.data.realm.Order2
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import wb.a_2

object BranchCartLogger {
    /**
     * Sends a Branch ADD_TO_CART event in IDR, keyed by "item/<variant code>" and priced with the
     * item's totalPrice.
     */
    fun logAddToCartBranch(
        context: Context,
        cartItem: Order2,
        quantity: Int) {
        // Throws if the cart item has no variant reference.
        val variantRef = cartItem.variantRef!!
        val branchObject = AppUtils.createBranchObject(
            "Add to Cart",
            "Add to Cart",
            "item/" + variantRef.code)
        val contentMetadata = ContentMetadata()
            .c(variantRef.displayName)
            .d(quantity.toDouble())
            .e(variantRef.code)
        branchObject.f(contentMetadata.b(cartItem.totalPrice, CurrencyType.IDR))
        a_2(BRANCH_STANDARD_EVENT.ADD_TO_CART)
            .f(branchObject)
            .k(CurrencyType.IDR)
            .i(context)
    }
}
