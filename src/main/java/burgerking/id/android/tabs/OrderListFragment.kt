/*
 * Shows the order tab: two paged order lists (deliveries and in-store) and cards that start a
 * delivery, dine-in or takeaway order. On activity creation it sets up remote config and shows or
 * hides the dine-in and takeaway cards from a stored preference. It then builds the pager and
 * syncs orders and receipts from the server when their cooldowns have passed. Swipe-to-refresh
 * runs both syncs again. Each network callback dismisses the loading dialog and stops the refresh
 * spinner, and an orders sync also rebuilds the pager pages.
 */
package burgerking.id.android.tabs

import app.adapters.TabPagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.core.CustomTabLayout
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.OrderOptionsDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Receipt
import burgerking.id.android.tabs.selectStores.SelectStoreActivity
import com.androidnetworking.error.ANError
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.ids.ResourceIds
import io.realm.Realm
import io.realm.RealmResults
import app.network.ResponseListener
import org.json.JSONObject
import app.util.BaseApiRequest
import app.util.OrderingApi
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.hide
import app.util.show

class OrderListFragment : Fragment() {
    /**
     * Shown by fetchOrders only when no orders are stored locally, and dismissed by each fetch
     * callback that gets past its visibility check.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Sorted local order query, assigned in onActivityCreated before any fetch can run, because
     * fetchOrders reads its size.
     */
    lateinit var orders: RealmResults<Order>
    lateinit var preferences: PreferenceStore
    /**
     * Defaults handed to remote config in loadRemoteConfig.
     */
    lateinit var defaultValue: MutableMap<String, Any>
    lateinit var remoteConfig: FirebaseRemoteConfig
    lateinit var tabAdapter: TabPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_temp, container, false)
    }

    /**
     * Steps run in dependency order: the adapter, preferences and remoteConfig are created before
     * setupViewPager, the card visibility check and the delivery click handler use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadingDialog = LoadingDialog(requireContext())
        preferences = PreferenceStore(requireContext())
        tabAdapter = TabPagerAdapter(childFragmentManager)

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // A fetched config is reused for 3600 seconds, one hour, before fetch() asks the server
        // again.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        loadRemoteConfig()

        // show or hide dineIn takeaway, depending on value
        if (preferences.getBoolean("enableContactlessOrder")) {
            val dineInCardView = requireView().findViewById<CardView>(ResourceIds.dineInCardView)
            dineInCardView.show()
            val takeAwayCardView = requireView().findViewById<CardView>(ResourceIds.takeAwayCardView)
            takeAwayCardView.show()
        } else {
            val dineInCardView = requireView().findViewById<CardView>(ResourceIds.dineInCardView)
            dineInCardView.hide()
            val takeAwayCardView = requireView().findViewById<CardView>(ResourceIds.takeAwayCardView)
            takeAwayCardView.hide()
        }

        // Assigned before the refresh listener and the fetches below, since both paths reach
        // fetchOrders, which reads orders.size.
        orders = Order.REPOSITORY.buildSortedOrderQuery()
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).setOnRefreshListener { refreshData() }

        setupViewPager()

        // Each sync runs on creation only if the cooldown for its own key, given as 60 * 5 = 300,
        // has elapsed; otherwise the stored data is shown as it is. The "orders" key is saved
        // after a successful sync in fetchOrders.
        if (ParticipationHelper.isCooldownElapsed(requireContext(), "orders", 60 * 5)) {
            fetchOrders()
        }

        if (ParticipationHelper.isCooldownElapsed(requireContext(), "receipts", 60 * 5)) {
            fetchReceipts()
        }

        val orderDeliveryCardView = requireView().findViewById<CardView>(ResourceIds.orderDeliveryCardView)
        orderDeliveryCardView.setOnClickListener { onDeliveryClick(it) }

        val dineInCardView = requireView().findViewById<CardView>(ResourceIds.dineInCardView)
        dineInCardView.setOnClickListener { onDineInClick(it) }

        val takeAwayCardView = requireView().findViewById<CardView>(ResourceIds.takeAwayCardView)
        takeAwayCardView.setOnClickListener { onTakeAwayClick(it) }
    }

    private fun refreshData() {
        // Both fetch callbacks set this back to false, so the spinner stops when the first of the
        // two requests finishes.
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
        fetchOrders()
        fetchReceipts()
    }

    private fun onDeliveryClick(view: View) {
        // A missing key reads as false in Firebase Remote Config, so by default the delivery order
        // starts at once; when the flag is true, the options dialog is shown instead.
        if (!remoteConfig.getBoolean("showDeliveryWarning")) {
            OrderHomeActivity.startOrder(requireContext(), Order.Type.DELIVERY)
        } else {
            val orderOptionsDialog = OrderOptionsDialog()
            orderOptionsDialog.show(childFragmentManager, orderOptionsDialog.tag)
        }
    }

    private fun onDineInClick(view: View) {
        SelectStoreActivity.start(requireContext(), Order.Type.DINEIN)
    }

    private fun onTakeAwayClick(view: View) {
        SelectStoreActivity.start(requireContext(), Order.Type.TAKEOUT)
    }

    private fun setupViewPager() {
        // Cleared first because this runs again after every orders sync; without it the two pages
        // would be appended a second time.
        tabAdapter.clear()
        tabAdapter.addFragment(OrderIndexFragment.newInstance(OrderIndexFragment.PageType.DELIVERIES), "Deliveries")
        tabAdapter.addFragment(OrderIndexFragment.newInstance(OrderIndexFragment.PageType.IN_STORE), "In Store")
        tabAdapter.notifyDataSetChanged()

        // setup tabLayout
        val viewPager = requireView().findViewById<ViewPager>(ResourceIds.viewPager)
        viewPager.adapter = tabAdapter
        val tabLayout = requireView().findViewById<CustomTabLayout>(ResourceIds.tabLayout)
        tabLayout.setupWithViewPager(viewPager)

        // let's make sure tabs will be indicated properly
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the selected tab in step with the page the user swiped to.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CustomTabLayout>(ResourceIds.tabLayout).getTabAt(position)?.select()
            }
        })
    }

    private fun fetchOrders() {
        // The blocking dialog appears only when the local list is empty; with stored orders the
        // sync runs in the background and the list stays usable.
        if (orders.size == 0) {
            loadingDialog.show()
        }

        val params = JSONObject()
        params.put("merchant", 1)
        OrderingApi.buildGetRequest(context!!, "orders/sync", params).getAsJSONObject(object : ResponseListener {
            override fun onError(error: ANError?) {
                if (!isVisible) return // skip UI updates while the fragment isn't visible
                BaseApiRequest.handleError(context!!, error!!)
                loadingDialog.dismissSafely()
                requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }

            override fun onResponse(response: JSONObject) {
                if (!isVisible) return // skip UI updates while the fragment isn't visible
                loadingDialog.dismissSafely()
                val realm = Realm.getDefaultInstance()
                // The merge runs inside one Realm transaction, which commits when the block
                // returns.
                realm.executeTransaction { transactionRealm -> mergeOrders(realm, response, transactionRealm) }
                // The timestamp is saved only after a successful merge, so a failed sync leaves
                // the cooldown elapsed and the next creation tries again.
                ParticipationHelper.saveCurrentTimestamp(context!!, "orders")
                // Pages are rebuilt so they pick up the merged orders.
                setupViewPager()
                requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }

            private fun mergeOrders(realm: Realm, response: JSONObject, transactionRealm: Realm) {
                // getJSONArray throws a JSONException if the response has no "orders" array, which
                // cancels the transaction.
                val ordersJson = response.getJSONArray("orders")
                Order.REPOSITORY.mergeOrdersFromJson(realm, ordersJson)
            }
        })
    }

    private fun fetchReceipts() {
        Receipt.fetchAll(requireContext(), object : ParticipationHelper.ApiCallback {
            override fun onError(error: ANError?) {
                if (!isVisible) return // skip UI updates while the fragment isn't visible
                loadingDialog.dismissSafely()
                requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }

            override fun onResponse(response: JSONObject) {
                if (!isVisible) return // skip UI updates while the fragment isn't visible
                loadingDialog.dismissSafely()
                // Receipts only refresh the existing pages; unlike fetchOrders, this does not
                // rebuild the pager.
                tabAdapter.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }
        })
    }


    private fun loadRemoteConfig() {
        // Defaults are set before the fetch so that "stampsUser" reads false until fetched values
        // are activated.
        defaultValue = LinkedHashMap()
        defaultValue["stampsUser"] = false
        remoteConfig.setDefaultsAsync(defaultValue)

        // Completion is handed to onConfigFetched, which returns early when the fragment is not
        // visible.
        remoteConfig.fetch().addOnCompleteListener { task -> onConfigFetched(task) }
    }

    private fun onConfigFetched(task: Task<Void>) {
        if (!isVisible) return // skip UI updates while the fragment isn't visible
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
