/*
 * Drives the home tab. It picks one of two layouts from a stored contactless-ordering flag, fills
 * the greeting, stamp count, active-order counter, unread badge and shake status, and wires each
 * shortcut to an activity or a bottom-navigation tab. When the view is created it may start three
 * network loads (home data, active orders and Remote Config), each skipped if its last success was
 * within 300 seconds. Their callbacks write preferences and Realm, then redraw views only while
 * the fragment is visible. Live Realm queries for hero banners and unread messages get change
 * listeners in onResume, which onPause removes, and two main-thread handlers schedule banner
 * auto-scroll.
 */
package burgerking.id.android.tabs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.adapters.BannerPagerAdapter
import app.data.realm.InboxMessage
import app.network.ResponseListener
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.UserSessionHelper
import app.util.hide
import app.util.show
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.auth.AccountActivity
import burgerking.id.android.activities.auth.MemberQRActivity
import burgerking.id.android.activities.notifications.NotificationActivity
import burgerking.id.android.activities.orders.OrderDetailActivity
import burgerking.id.android.activities.orders.OrderHistoryActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.outlets.OutletActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.OrderOptionsDialog
import burgerking.id.android.models.Banner
import burgerking.id.android.models.Order
import burgerking.id.android.tabs.selectStores.SelectStoreActivity
import com.androidnetworking.error.ANError
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmResults
import me.relex.circleindicator.CircleIndicator
import org.json.JSONObject

/**
 * Home tab. Uses the active-order count, unread inbox count, hero banners and Remote Config
 * flags to choose which shortcuts and badges to show.
 */
class HomeFragment : Fragment() {
    /**
     * Created in onViewCreated, before any fetch can run. Every fetch callback dismisses it with
     * dismissSafely, and onPause does too, so it is not left showing over a paused screen.
     */
    lateinit var loadingDialog: LoadingDialog
    lateinit var imageAdapter: BannerPagerAdapter
    lateinit var preferences: PreferenceStore
    /**
     * Assigned once in onViewCreated as a live hero-banner query. The same instance gets a fresh
     * change listener on every resume.
     */
    lateinit var banners: RealmResults<Banner>
    /**
     * Live active-order query set in onViewCreated. Its size decides the counter, what openOrders
     * opens, whether a pull-to-refresh resyncs orders and whether fetchOrders blocks with the
     * dialog.
     */
    lateinit var orders: RealmResults<Order>
    lateinit var unreadMessages: RealmResults<InboxMessage>
    /**
     * Stays false until Remote Config answers. While true, the delivery shortcut shows the options
     * dialog instead of starting a delivery order.
     */
    private var showDeliveryWarning = false
    lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Rebuilt on every fetchRemoteConfig call as the defaults map handed to Remote Config.
     */
    lateinit var configValue: MutableMap<String, Any>
    /**
     * Resolved from requireContext on first use and cached. The first use is in onCreateView,
     * while the fragment is attached.
     */
    private val appContext: Context by lazy {
        requireContext()
    }
    /**
     * Passed to the banner adapter's startAutoScroll, so clearing this handler drops anything
     * posted through it for scrolling.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the delayed auto-scroll start, so a reload can cancel a pending start without
     * waiting for it to fire.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())

    private fun openAccount(view: View) {
        val intent = Intent(appContext, AccountActivity::class.java)
        startActivity(intent)
    }

    /**
     * Switches tabs by setting the host's bottom-navigation selection. The cast requires the host
     * to be MainActivity, and openShake and openRedeem work the same way.
     */
    private fun openCoupons(view: View) {
        (context as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
    }

    private fun openOrders(view: View) {
        // More than one active order opens the history. Exactly one opens its detail directly.
        // With none, the tap does nothing.
        if (orders.size > 1) {
            val intent = Intent(appContext, OrderHistoryActivity::class.java)
            startActivity(intent)
        } else if (!orders.isEmpty()) {
            val order = orders.first()!!
            val intent = Intent(appContext, OrderDetailActivity::class.java)
            intent.putExtra("orderID", order.id)
            startActivity(intent)
        }
    }

    private fun openMemberQr(view: View) {
        val intent = Intent(appContext, MemberQRActivity::class.java)
        startActivity(intent)
    }

    private fun startNotifications(view: View) {
        val intent = Intent(appContext, NotificationActivity::class.java)
        startActivity(intent)
    }

    private fun openShake(view: View) {
        (context as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_shake
    }

    private fun openRedeem(view: View) {
        (context as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_reward
    }

    /**
     * Hands off to store selection with the dine-in type. The takeaway shortcut below differs only
     * in passing TAKEOUT.
     */
    private fun startDineIn(view: View) {
        SelectStoreActivity.start(requireContext(), Order.Type.DINEIN)
    }

    private fun startTakeaway(view: View) {
        SelectStoreActivity.start(requireContext(), Order.Type.TAKEOUT)
    }

    private fun openDelivery(view: View) {
        if (!showDeliveryWarning) {
            OrderHomeActivity.startOrder(appContext, Order.Type.DELIVERY)
        } else {
            // Shown on the child fragment manager, so the dialog belongs to this fragment.
            val orderOptionsDialog = OrderOptionsDialog()
            orderOptionsDialog.show(childFragmentManager, orderOptionsDialog.tag)
        }
    }

    private fun openOutlets(view: View) {
        val intent = Intent(appContext, OutletActivity::class.java)
        startActivity(intent)
    }

    /**
     * Runs from the 5.5-second delayed post. The visibility check returns early when the view is
     * gone or hidden, since requireView would throw on a destroyed view.
     */
    private fun rotateBanner() {
        if (isVisible.not()) return
        imageAdapter.startAutoScroll(requireView().findViewById(R.id.viewPager), mainHandler)
    }

    /**
     * Both handlers are cleared first, so a reload never leaves an older scroll or delayed start
     * running. For example, three banners show the layout, give the adapter a snapshot list and
     * start scrolling about 5.5 s later. With no banners, the layout is hidden and nothing is
     * scheduled.
     */
    private fun refreshBanners() {
        refreshHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        if (banners.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.bannerImageLayout).hide()
        } else {
            requireView().findViewById<FrameLayout>(R.id.bannerImageLayout).show()
            imageAdapter.updateBanners(banners.toList())
            // Start the banner auto-scroll after a short delay
            refreshHandler.postDelayed({
                rotateBanner()
            }, 5500)
        }
    }

    /**
     * The spinner is switched off by the callbacks of fetchHomeData or fetchOrders. The Remote
     * Config fetch never touches it.
     */
    private fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        fetchHomeData()
        // Orders are re-synced on pull-to-refresh only when more than one active order is
        // cached.
        if (orders.size > 1) {
            fetchOrders()
        }
        fetchRemoteConfig()
    }

    /**
     * Reads the unread count from InboxMessage, not from the unreadMessages field. For example, 4
     * unread messages show the badge with "4", and 0 hides it entirely with GONE.
     */
    private fun updateNotificationBadge() {
        if (InboxMessage.countUnread() > 0) {
            requireView().findViewById<TextView>(R.id.totalNotification).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.totalNotification).text =
                InboxMessage.countUnread().toString()
        } else {
            requireView().findViewById<TextView>(R.id.totalNotification).visibility = View.GONE
        }
    }

    private fun updateGreeting() {
        // Only the exact stored value "male" gives "Hi King". Any other or missing gender gives
        // "Hi Queen", each followed by the first name and "!".
        if (preferences.getString("gender") == "male") {
            requireView().findViewById<TextView>(R.id.nameTextView).text =
                "Hi King ${
                    AppUtils.getFirstName(
                        preferences.getString("name")
                    )
                }!"
        } else {
            requireView().findViewById<TextView>(R.id.nameTextView).text =
                "Hi Queen ${
                    AppUtils.getFirstName(
                        preferences.getString("name")
                    )
                }!"
        }
        requireView().findViewById<TextView>(R.id.pointTextView).text =
            AppUtils.formatIntegerAmount(preferences.getInt("stamps"))
        // The order counter is hidden when no active orders exist, which also removes its tap
        // target.
        if (orders.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.totalOrderLayout).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.totalActiveOrderTextView).text = orders.size.toString()
            requireView().findViewById<LinearLayout>(R.id.totalOrderLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Fires on any Realm change to the hero-banner results, including the banner write in
     * fetchHomeData. It returns early when the fragment is not attached and otherwise rebuilds the
     * pager.
     */
    private fun onBannersChanged(collection: RealmResults<Banner>?, changes: OrderedCollectionChangeSet?) {
        if (isAdded.not()) return
        refreshHandler.removeCallbacksAndMessages(null)
        refreshBanners()
    }

    private fun onUnreadMessagesChanged(collection: RealmResults<InboxMessage>?, changes: OrderedCollectionChangeSet?) {
        // Redraws only while visible. onResume redraws the badge anyway, so a change missed here
        // is picked up on return.
        if (isVisible.not()) return
        updateNotificationBadge()
    }

    /**
     * Loads the home payload, then stores user data, stamps, the minimum transaction value,
     * banners and shake allowance before redrawing the dependent views.
     */
    private fun fetchHomeData() {
        BaseApiRequest
            .buildGetRequest(
                appContext,
                "home",
                null
            )
            .getAsJSONObject(object : ResponseListener {
                override fun onResponse(response: JSONObject) {
                    loadingDialog.dismissSafely()
                    // The safe call covers a response that arrives after the view is destroyed.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    // The cooldown check in onViewCreated reads this timestamp. It is saved only
                    // on success, so a failed load is retried the next time the view is created.
                    ParticipationHelper.saveCurrentTimestamp(appContext, "home-data")
                    val prefs = PreferenceStore(appContext)
                    val userJson = response.getJSONObject("user")
                    UserSessionHelper.saveUserData(appContext, userJson)
                    AnalyticsTracker.pushProfile(appContext)
                    // A null stamps value is stored as 0, so the greeting shows zero points
                    // instead of an old count.
                    if (userJson.isNull("stamps").not()) {
                        prefs.putInt("stamps", userJson.getInt("stamps"))
                    } else {
                        prefs.putInt("stamps", 0)
                    }
                    // A missing value also resets to 0, so an earlier minimum does not linger.
                    if (response.has("min_transaction_value")) {
                        prefs.putInt("min_transaction_value", response.getInt("min_transaction_value"))
                    } else {
                        prefs.putInt("min_transaction_value", 0)
                    }
                    // Banner rows are written inside a Realm transaction. Committing it lets the
                    // live banners query notify onBannersChanged while that listener is
                    // registered.
                    Realm.getDefaultInstance().executeTransaction {
                        Banner.createListFromJson(Realm.getDefaultInstance(), response.getJSONArray("banners"))
                    }
                    // A null game object skips the whole block, leaving the previously stored
                    // shake values unchanged.
                    if (response.isNull("game").not()) {
                        val gameJson = response.getJSONObject("game")
                        // When participation is not allowed, 0 is stored whatever the available
                        // count. Numbers arrive as doubles and toInt truncates them, so 2.9 is
                        // stored as 2.
                        if (gameJson.getBoolean("can_participate")) {
                            prefs.putInt("shakesRemaining", gameJson.getDouble("available_participation").toInt())
                        } else {
                            prefs.putInt("shakesRemaining", 0)
                        }
                        prefs.putInt("dailyParticipationLimit", gameJson.getDouble("daily_participation_limit").toInt())
                    }
                    // Preferences and Realm are saved before this guard, so the data persists even
                    // when no views are redrawn.
                    if (isVisible.not()) return
                    updateShakeViews()
                    updateGreeting()
                    refreshBanners()
                }

                override fun onError(anError: ANError?) {
                    // On failure, no timestamp is saved, and the dialog and spinner are cleared
                    // whether or not the view still exists.
                    BaseApiRequest.handleError(appContext, anError!!)
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    loadingDialog.dismissSafely()
                }
            })
    }

    private fun fetchOrders() {
        // The blocking dialog is shown only when there are no cached active orders to display
        // meanwhile.
        if (orders.size == 0) {
            loadingDialog.show()
        }
        // After a successful sync, updateGreeting redraws the order counter from the live orders
        // query.
        Order.REPOSITORY.syncOrders(requireContext(), object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isVisible.not()) return
                updateGreeting()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                loadingDialog.dismissSafely()
            }

            // The error path clears the dialog and spinner without the visibility check, using a
            // safe call on the view.
            override fun onError(anError: ANError?) {
                loadingDialog.dismissSafely()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both queues stops any banner scroll or delayed start from running after the
        // fragment is gone.
        refreshHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        loadingDialog.dismissSafely()
        // The listeners are removed here and re-added in onResume, so Realm callbacks only arrive
        // while the fragment is in the foreground.
        unreadMessages.removeAllChangeListeners()
        banners.removeAllChangeListeners()
    }

    override fun onResume() {
        super.onResume()
        // The badge is redrawn before the listener is attached, which catches changes made while
        // paused, when no listener was active.
        updateNotificationBadge()
        // The unread query is rebuilt each resume. banners keeps the query from onViewCreated,
        // which always runs before the first resume.
        unreadMessages = InboxMessage.findUnread()
        unreadMessages.addChangeListener { collection, changes ->
            onUnreadMessagesChanged(collection, changes)
        }
        banners.addChangeListener { collection, changes ->
            onBannersChanged(
                collection,
                changes
            )
        }
        updateShakeViews()
    }

    /**
     * The same name serves as both the stored preference key and the Remote Config parameter.
     */
    private val contactlessKey = "enableContactlessOrder"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Initialised here because every later lifecycle method reads preferences.
        preferences = PreferenceStore(appContext)

        // The contactless ordering flag selects the home layout
        val isContactlessOrder: Boolean = preferences.getBoolean(contactlessKey)
        return if (isContactlessOrder) {
            inflater.inflate(R.layout.fragment_home_new, container, false)
        } else
            inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog and the orders query are set up before any fetch, because the fetch paths
        // read both.
        loadingDialog = LoadingDialog(appContext)
        orders = Order.REPOSITORY.findActiveOrders()

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetches within 3600 s of the last one can reuse cached Remote Config values instead of
        // contacting the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Each load runs only if 300 s have passed since its key's last saved timestamp. For
        // example, reopening the tab after 2 minutes skips all three loads.
        if (ParticipationHelper.isCooldownElapsed(appContext, "remote-data", 300)) {
            loadingDialog.show()
            fetchRemoteConfig()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
        }
        if (ParticipationHelper.isCooldownElapsed(appContext, "orders", 300)) {
            fetchOrders()
        }
        if (ParticipationHelper.isCooldownElapsed(appContext, "home-data", 300)) {
            fetchHomeData()
        }
        // The banner adapter is built and loaded before it is attached to the ViewPager. The
        // indicator is bound after that, so it sees the adapter's pages.
        banners = Banner.queryByPlacementType(Banner.PlacementType.HERO_BANNER)
        imageAdapter = BannerPagerAdapter(appContext, banners.toMutableList())
        refreshBanners()
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = imageAdapter
        requireView().findViewById<CircleIndicator>(R.id.circleIndicator)
            .setViewPager(requireView().findViewById(R.id.viewPager))
        updateGreeting()
        updateNotificationBadge()

        requireView().findViewById<ImageView>(R.id.iconAccount).setOnClickListener { view ->
            openAccount(view)
        }

        requireView().findViewById<ImageView>(R.id.qrCodeLayout).setOnClickListener { view ->
            openMemberQr(view)
        }

        // The safe call attaches the listener only if this view exists in the inflated layout. The
        // dine-in and takeaway shortcuts are handled the same way.
        view.findViewById<View>(R.id.shakeLayout)?.setOnClickListener { view ->
            openShake(view)
        }

        requireView().findViewById<FrameLayout>(R.id.notificationLayout).setOnClickListener { view ->
            startNotifications(view)
        }
        requireView().findViewById<LinearLayout>(R.id.redeemLayout).setOnClickListener { view ->
            openRedeem(view)
        }
        view.findViewById<View>(R.id.dineInLayout)?.setOnClickListener { view ->
            startDineIn(view)
        }
        view.findViewById<View>(R.id.takeAwayLayout)?.setOnClickListener { view ->
            startTakeaway(view)
        }
        requireView().findViewById<LinearLayout>(R.id.orderLayout).setOnClickListener { view ->
            openDelivery(view)
        }
        requireView().findViewById<LinearLayout>(R.id.outletLayout).setOnClickListener { view ->
            openOutlets(view)
        }
        requireView().findViewById<LinearLayout>(R.id.couponLayout).setOnClickListener { view ->
            openCoupons(view)
        }
        requireView().findViewById<LinearLayout>(R.id.totalOrderLayout).setOnClickListener { view ->
            openOrders(view)
        }
    }

    /**
     * The completion listener runs on success or failure. In both cases the values read are the
     * active fetched ones or the defaults from fetchRemoteConfig.
     */
    private fun onRemoteConfigFetched(configData: Task<*>) {
        if (isVisible.not()) return
        // The "remote-data" timestamp is saved only when the fragment is visible, so an off-screen
        // completion does not start the 300-second cooldown.
        ParticipationHelper.saveCurrentTimestamp(appContext, "remote-data")
        loadingDialog.dismissSafely()

        val contactlessOrder: Boolean = remoteConfig.getBoolean(contactlessKey)
        // When the flag changes, it is stored for onCreateView's layout choice, and the home item
        // is reselected on the bottom navigation.
        if (preferences.getBoolean(contactlessKey) != contactlessOrder) {
            preferences.putBoolean(contactlessKey, contactlessOrder)
            ((context) as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        }
        showDeliveryWarning = remoteConfig.getBoolean("showDeliveryWarning")
        // The store radius is saved to preferences, from which other screens can read it.
        preferences.putDouble("storeRadius", remoteConfig.getDouble("store_radius"))
    }

    private fun updateShakeViews() {
        // For example, 0 shakes hides the animated image and shows the static phone and static
        // banner with "Shakes Remaining : 0". Any positive count shows the animated pair instead.
        val shakesRemaining = UserSessionHelper.getShakesRemaining(appContext)

        if (shakesRemaining == 0) {
            // Safe calls tolerate views that are absent from the inflated layout.
            requireView().findViewById<View>(R.id.gifImageView)?.hide()
            requireView().findViewById<View>(R.id.shakePhoneImage)?.show()
            view?.findViewById<View>(R.id.staticShakeNwin)?.show()
            view?.findViewById<View>(R.id.shakeNwin)?.hide()
        } else {
            requireView().findViewById<View>(R.id.gifImageView)?.show()
            requireView().findViewById<View>(R.id.shakePhoneImage)?.hide()
            view?.findViewById<View>(R.id.staticShakeNwin)?.hide()
            view?.findViewById<View>(R.id.shakeNwin)?.show()
        }
        requireView().findViewById<TextView>(R.id.totalRemainingTextView)?.text =
            "Shakes Remaining : ${AppUtils.formatIntegerAmount(shakesRemaining)}"
    }

    private fun fetchRemoteConfig() {
        // The defaults are reset on each call, so showDeliveryWarning resolves to false whenever
        // no fetched value is active.
        configValue = mutableMapOf()
        configValue["showDeliveryWarning"] = false
        remoteConfig.setDefaultsAsync(configValue)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onRemoteConfigFetched(task)
            }
    }
}
