/*
 * Pairs an optional banner with an optional voucher so both kinds fit one list. createList puts
 * the banner first, then one entry per voucher, in order.
 */
package app.adapters

import burgerking.id.android.models.Banner
import burgerking.id.android.models.Voucher

data class CouponData(
        val banner: Banner?,
        val voucher: Voucher?
) {
    companion object {
        /**
         * For example, a banner and two vouchers give three entries, and a null banner with no
         * vouchers gives an empty list.
         */
        fun createList(banner: Banner?, vouchers: List<Voucher>): List<CouponData> {
            return mutableListOf<CouponData>().apply {
                if (banner != null) {
                    add(CouponData(banner = banner, voucher = null))
                }

                for (voucher in vouchers) {
                    add(CouponData(banner = null, voucher = voucher))
                }
            }
        }
    }
}
