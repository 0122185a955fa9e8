/*
 * Shows the user's active vouchers, plus an optional coupon banner, in a list, and shows a
 * placeholder when there is nothing to show. The vouchers are a live Realm query. A change
 * listener added in onResume and removed in onPause re-renders the list whenever the stored
 * vouchers change while the screen is in front. Server data is fetched on pull-to-refresh, or at
 * view creation once the cooldown has passed. Tapping a voucher opens its detail screen. Tapping
 * the banner asks for an order type and then starts store selection or ordering with the banner's
 * group id.
 */
package burgerking.id.android.activities.vouchers

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.adapters.CouponAdapter2
import app.adapters.CouponData
import app.adapters.VoucherBannerListener
import app.databinding.FragmentVoucherBinding
import app.ids.ResourceIds
import app.util.ParticipationHelper
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.OrderTypeDialog
import burgerking.id.android.models.Banner
import burgerking.id.android.models.Order
import burgerking.id.android.models.Voucher
import burgerking.id.android.tabs.selectStores.SelectStoreActivity
import com.androidnetworking.error.ANError
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.RealmResults
import org.json.JSONObject

class VouchersFragment : Fragment() {
    private lateinit var binding: FragmentVoucherBinding
    private lateinit var loadingDialog: LoadingDialog

    private var banner: Banner? = null

    private lateinit var couponAdapter: CouponAdapter2
    /**
     * Assigned in onViewCreated, which runs before onResume and onPause touch it.
     */
    private lateinit var vouchers: RealmResults<Voucher>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVoucherBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        vouchers.removeAllChangeListeners()
    }

    override fun onResume() {
        super.onResume()

        vouchers.addChangeListener { _, _ ->
            renderCoupons()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        couponAdapter = CouponAdapter2(object : VoucherBannerListener {
            override fun onVoucherClick(voucher: Voucher) {
                (requireContext()).startActivity(Intent(requireContext(), VoucherDetailActivity::class.java).apply {
                    // Birthday vouchers are opened by their templateId; all other vouchers are
                    // opened by id.
                    if (voucher.type == Voucher.Type.BIRTHDAY.ordinal) {
                        this.putExtra("templateId", voucher.templateId)
                    } else {
                        this.putExtra("id", voucher.id)
                    }
                })
            }

            override fun onBannerClick(banner: Banner) {
                val dialog = OrderTypeDialog(listener)
                dialog.show(childFragmentManager, dialog.tag)
            }
        })
        vouchers = Voucher.Factory.findActiveValid()
        // Only the first coupon-placement banner is used; banner stays null when there is none.
        banner = Banner.queryByPlacementType(Banner.PlacementType.COUPON).firstOrNull()

        binding.recyclerView.adapter = couponAdapter

        // Fetch from the server once the cooldown has passed, otherwise show the stored vouchers
        if (ParticipationHelper.isCooldownElapsed(requireContext(), "vouchers", 300)) {
            loadVouchers()
        } else {
            renderCoupons()
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            loadVouchers()
        }

        binding.browseRewards.setOnClickListener {
            // The host must be MainActivity, or this cast throws.
            val activity = context as MainActivity
            val bottomNavigationView =
                activity.findViewCached<BottomNavigationView>(ResourceIds.navigation)!!
            // Selecting the reward item switches the bottom navigation to the rewards tab.
            bottomNavigationView.selectedItemId = R.id.navigation_reward
        }
    }

    private fun renderCoupons() {
        // Frozen copies are immutable snapshots, so later Realm writes cannot change the data the
        // adapter is diffing.
        val banner = this.banner?.freeze<Banner>()

        val coupons = CouponData.createList(banner, vouchers.freeze())
        // An empty coupon list hides the list and shows the placeholder, and a non-empty one does
        // the reverse.
        binding.recyclerView.visibility = if (coupons.isNotEmpty()) View.VISIBLE else View.GONE
        binding.placeholderLayout.visibility = if (coupons.isNotEmpty()) View.GONE else View.VISIBLE
        couponAdapter.submitList(coupons)
    }

    private fun loadVouchers() {
        // The blocking dialog only appears when nothing is stored yet; otherwise the stored list
        // stays visible during the fetch.
        if (vouchers.size == 0) {
            loadingDialog.show()
        }
        Voucher.Factory.fetchVouchers(requireContext(), object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {

                // When the fragment is not visible, this returns before dismissing the dialog,
                // stopping the refresh indicator or rendering.
                if (!isVisible) {
                    return;
                }
                loadingDialog.dismissSafely()
                binding.swipeRefreshLayout.isRefreshing = false
                renderCoupons()
            }

            override fun onError(anError: ANError?) {
                loadingDialog.dismissSafely()
                binding.swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * Each choice reads the banner's actionTarget as an int group id. When the banner or its
     * target is null, groupId becomes 0 and is passed on as is.
     */
    private val listener: OrderTypeDialog.Callback = object : OrderTypeDialog.Callback {
        override fun onTakeAwayChosen() {
            val groupId = banner?.actionTarget?.toInt() ?: 0
            SelectStoreActivity.start(requireContext(), Order.Type.TAKEOUT,
                bundleOf("groupId" to groupId)
            )
        }

        override fun onDineInChosen() {
            val groupId = banner?.actionTarget?.toInt() ?: 0

            SelectStoreActivity.start(requireContext(), Order.Type.DINEIN,
                bundleOf("groupId" to groupId)
            )
        }

        // Delivery skips store selection and goes straight to the order home screen.
        override fun onDeliveryChosen() {
            val groupId = banner?.actionTarget?.toInt() ?: 0
            OrderHomeActivity.startOrder(
                requireContext(),
                Order.Type.DELIVERY,
                bundleOf("groupId" to groupId))
        }
    }
}
