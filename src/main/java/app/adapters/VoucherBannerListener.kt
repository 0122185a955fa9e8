/*
 * Receives taps on a voucher or a banner, one callback each.
 */
package app.adapters

import burgerking.id.android.models.Banner
import burgerking.id.android.models.Voucher

interface VoucherBannerListener {
    fun onVoucherClick(voucher: Voucher)
    fun onBannerClick(banner: Banner)
}
