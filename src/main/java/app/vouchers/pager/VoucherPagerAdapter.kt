/*
 * Supplies the two pages of a ViewPager2 voucher screen: position 0 is VouchersFragment and any
 * other position is MonthlyVoucherFragment. The page count is the size of titles, so a third title
 * would add a page that also falls into the else branch.
 */
package app.vouchers.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.util.DateUtils
import burgerking.id.android.activities.vouchers.MonthlyVoucherFragment
import burgerking.id.android.activities.vouchers.VouchersFragment

class VoucherPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * The second title adds the current month's name, formatted with "MMMM" from the start of
     * today. It is computed once when the adapter is built, so it does not change while the
     * adapter lives.
     */
    val titles = listOf("Kupon Saya", "Kupon ${DateUtils.formatDate(DateUtils.startOfToday(), "MMMM")}")

    override fun getItemCount(): Int = titles.size

    override fun createFragment(position: Int): Fragment =
        when (position) {
            0 -> VouchersFragment()
            else -> MonthlyVoucherFragment()
        }
}
