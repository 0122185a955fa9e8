/*
 * Hosts a tabbed voucher pager plus two buttons that open other screens. onCreateView inflates the
 * layout through a binding, and onViewCreated then builds the pager adapter, links it to the tab
 * strip with TabLayoutMediator and wires the click listeners. configureTab reads tab titles from
 * that same adapter, so the adapter must be assigned before attach() runs.
 */
package burgerking.id.android.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.databinding.CouponsBinding
import app.ids.ResourceIds
import app.vouchers.pager.VoucherPagerAdapter
import burgerking.id.android.activities.TermsAndConditionActivity
import burgerking.id.android.activities.vouchers.ClaimVoucherActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class CouponTabsFragment: Fragment() {

    lateinit var pagerAdapter: VoucherPagerAdapter
	private lateinit var binding: CouponsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = CouponsBinding.inflate(layoutInflater)
		return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pagerAdapter = VoucherPagerAdapter(childFragmentManager, lifecycle)
        binding.viewPager.adapter = pagerAdapter
        // Swiping between pages is turned off, so the page changes only when a tab is tapped.
        binding.viewPager.isUserInputEnabled = false
        // The two true flags are TabLayoutMediator's autoRefresh and smoothScroll arguments;
        // attach() calls configureTab once for each page position.
        TabLayoutMediator(
			binding.tabLayout, binding.viewPager, true,
            true,
			this::configureTab).attach()
		
		requireView().findViewById<LinearLayout>(ResourceIds.couponTermsLayout).setOnClickListener { view -> openTermsAndConditions(view) }
		requireView().findViewById<LinearLayout>(ResourceIds.claimVoucherButton).setOnClickListener { view -> openClaimVoucher(view) }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // The position runs over the adapter's pages, so titles needs at least that many entries
        // or this index throws.
        tab.text = pagerAdapter.titles[position]
    }
	
	private fun openTermsAndConditions(view: View) {
		val intent = Intent(requireContext(), TermsAndConditionActivity::class.java)
		// The rewards screen opens the same activity with a different extra key, so the key is
		// what tells the two launches apart.
		intent.putExtra("couponsTermsAndCondition", true)
		startActivity(intent)
	}

	private fun openClaimVoucher(view: View) {
		startActivity(Intent(requireContext(), ClaimVoucherActivity::class.java))
	}
}
