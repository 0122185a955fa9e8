/*
 * Acts as the app's main screen: it swaps tab fragments under a bottom navigation bar and routes
 * each launch input to the right detail screen. Launch inputs include intent extras after an order
 * or voucher payment, deep-link query parameters, and notification taps. onCreate fixes the
 * startup time first, then registers the navigation listener, starts remote config, and starts the
 * location flow: settings check, then permission check, then fetching the last fix and handing it
 * to CleverTap. Network-backed openings show a LoadingDialog and do nothing once the activity is
 * destroyed. showPopUpIfNeeded reads the startup time and popUpAllowed to decide whether a stored
 * popup appears.
 */
package burgerking.id.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.realm.ProductVariant
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.NotificationTracker
import app.util.OrderPreferences
import app.util.ParticipationHelper
import app.util.RemoteConfigManager
import app.util.UserSessionHelper
import burgerking.id.android.activities.LocationHelper
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.activities.notifications.NotificationDetailActivity
import burgerking.id.android.activities.orders.OrderDetailActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.core.App
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.PopUpDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.PopUp
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import burgerking.id.android.tabs.CouponTabsFragment
import burgerking.id.android.tabs.HomeFragment
import burgerking.id.android.tabs.OrderListFragment
import burgerking.id.android.tabs.PopUpManager
import burgerking.id.android.tabs.RewardsFragment
import burgerking.id.android.tabs.ShakenWinFragment
import com.androidnetworking.error.ANError
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import io.branch.referral.Branch
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Launch screen holding the tab container R.id.content and the bottom bar R.id.navigation; most
 * routing methods are public so the hosted tabs and helpers can call them.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Order id from the "sucessfulOrderID" extra; 0 or null means no order detail is opened, and
     * it is cleared when the activity is recreated.
     */
    var successfulOrderId: Int? = null
    /**
     * Item id of the tab last chosen through navigationListener; null until a tab is selected, and
     * saved as 0 when still null.
     */
    var selectedTab: Int? = null
    /**
     * Set in onCreate before any location call; reading it earlier would throw because it is
     * lateinit.
     */
    private lateinit var locationHelper: LocationHelper

    /**
     * Captured once per activity instance in onCreate, so every popup check in that instance
     * compares against the same launch moment.
     */
    private lateinit var startupTime: Calendar
    /**
     * Views by resource id, filled lazily by findViewCached and kept for the activity's lifetime.
     */
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * Switched to false on the first onPause and never set back in this class, so any later popup
     * check shows no dialog.
     */
    var popUpAllowed = true
    var startupTimeText = ""

    /**
     * Maps the tapped item to a fresh fragment; ids not matched here, including
     * R.id.navigation_menu, fall to the coupon tabs.
     */
    val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener {
        val myFragment: Fragment = when (it.itemId) {
            R.id.navigation_home -> HomeFragment()
            R.id.navigation_order -> OrderListFragment()
            R.id.navigation_reward -> RewardsFragment()
            R.id.navigation_shake -> ShakenWinFragment()
            else -> CouponTabsFragment()
        }
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.content, myFragment)
        ft.commit()
        selectedTab = it.itemId
        it.isChecked = true
        // Returning false tells the bar not to select the item itself; the isChecked line above
        // marks it instead.
        return@OnNavigationItemSelectedListener false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before anything reads getStartupTime, such as the popup frequency checks.
        setStartupTime(Calendar.getInstance())
        startupTimeText = SimpleDateFormat("yyyy-MM-dd HH:mm").format(getStartupTime().time)
        // Selecting an item only swaps fragments once this listener is registered, so it has to be
        // set before the selection below.
        findViewCached<BottomNavigationView>(R.id.navigation)!!.setOnNavigationItemSelectedListener(navigationListener)
        val navigationBarView = findViewCached<NavigationBarView>(R.id.navigation)
        // Setting the selected item runs navigationListener, so the first fragment is placed here;
        // on a fresh start selectedTab is null and the home tab is used.
        navigationBarView!!.setSelectedItemId(selectedTab ?: R.id.navigation_home)

        // Registers this instance with App so code elsewhere can reach the current main screen.
        App.setMainActivity(this)

        RemoteConfigManager.fetchConfig(this, ReadyCallback())

        // start location permission
        setLocationHelper(LocationHelper(this))
        // GPS off leads to the settings request, whose OK result comes back through
        // onActivityResult with request code 1 and then runs checkLocationPermission.
        if (!getLocationHelper().isGpsEnabled()) {
            getLocationHelper().requestLocationSettings()
        } else {
            // Check if we already have permission, request it if not
            checkLocationPermission()
        }

        // Check if called from another activity via intent
        val variantId = intent.getIntExtra("variantID", 0)      // return zero if the variantID is not found
        // 0 is the default for a missing extra, so a variant id of 0 is treated as no variant.
        if (variantId != 0) {
            val variant = ProductVariant.findById(variantId)
            if (!OrderPreferences.isCartExpired(this) && variant != null) {
                // Cart is still fresh, open order home directly
                openVariantOrderHome(variantId)
            } else {
                // Sync variant from server before opening order home
                openVariant(variantId)
            }
        }

        // Check deep link
        val uriData = intent.data
        if (uriData != null) {
            // The whole URI is lowercased, so matching ignores case and the web view receives the
            // lowercased form.
            val uriString = uriData.toString().lowercase(Locale.getDefault())
            // Both substrings send the link to WebViewActivity; any other link goes to
            // handleDeepLink.
            if (uriString.contains("/whopperplantbased") || uriString.contains("/whopper")) {
                // Open WebViewActivity with the URL
                val webIntent = Intent(this@MainActivity, WebViewActivity::class.java)
                webIntent.putExtra("url", uriString)
                startActivity(webIntent)
                // Returning right after finish skips all remaining startup routing and the popup
                // for this launch.
                finish() // Finish MainActivity to prevent going back
                return
            }
            handleDeepLink(uriData)
        }

        // Handle redirection
        successfulOrderId = intent.getIntExtra("sucessfulOrderID", 0)
        val paymentMethod = intent.getIntExtra("paymentMethod", 0)
        val requestForReview = intent.getBooleanExtra("requestForReview", false)

        // On recreation the saved tab wins and the order id is dropped, so the order detail screen
        // is not started a second time.
        if (savedInstanceState != null) {
            successfulOrderId = null
            selectedTab = savedInstanceState.getInt("selectedTab")
            findViewCached<BottomNavigationView>(R.id.navigation)!!.selectedItemId = selectedTab ?: R.id.navigation_home
        }
        // A positive id switches to the order tab and opens that order's detail, passing along the
        // payment method and the review request flag.
        if (successfulOrderId != null && successfulOrderId != 0) {
            findViewCached<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_order
            val orderDetailIntent = Intent(this@MainActivity, OrderDetailActivity::class.java)
            orderDetailIntent.putExtra("orderID", successfulOrderId)
            orderDetailIntent.putExtra("successCreateOrder", true)
            orderDetailIntent.putExtra("paymentMethod", paymentMethod)
            orderDetailIntent.putExtra("requestForReview", requestForReview)
            startActivity(orderDetailIntent)
        }

        // After a voucher payment, the coupon tab is selected and that voucher's detail opens;
        // voucherID defaults to 0 when missing.
        val fromVoucherPayment = intent.getBooleanExtra("openVoucherDetail", false)
        if (fromVoucherPayment) {
            val voucherID = intent.getIntExtra("voucherID", 0)
            // R.id.navigation_menu is not listed in navigationListener, so it falls to
            // CouponTabsFragment.
            findViewCached<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_menu
            val voucherDetailIntent = Intent(this@MainActivity, VoucherDetailActivity::class.java)
            voucherDetailIntent.putExtra("id", voucherID)
            voucherDetailIntent.putExtra("requestForReview", intent.getBooleanExtra("requestForReview", false))
            startActivity(voucherDetailIntent)
        }

        // Selects the coupon tab only; no detail screen is opened.
        if (intent.getBooleanExtra("gotoCouponIndex", false)) {
            findViewCached<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_menu
        }

        // Only intents whose "source" extra equals "notification" reach the notification routing.
        if (intent.getStringExtra("source") == "notification") {
            handleNotificationIntent()
        }
        // showPopUpIfNeeded runs only once PopUpManager reports completion, so the stored popup
        // check follows the manager's own popup.
        PopUpManager.showPopUp(this, object : PopUpManager.PopUpCallback {
            override fun onComplete() {
                showPopUpIfNeeded()
            }
        })
    }

    /**
     * Blocks popups that arrive after the user leaves this screen, for example when a detail
     * activity started above takes the foreground.
     */
    override fun onPause() {
        super.onPause()
        popUpAllowed = false
    }

    /**
     * Finds the first active type-0 popup whose start and end dates bracket the start of today,
     * applies its display frequency, records shownAt, and finally shows a PopUpDialog. Every
     * frequency branch returns early when the popup already counts as shown.
     */
    fun showPopUpIfNeeded() {
        val date = DateUtils.startOfToday()
        // Uses Realm's default instance; with no match findFirst yields null and the method
        // returns at the next check.
        val popUp = Realm.getDefaultInstance()
            .where(PopUp::class.java)
            .equalTo("isActive", true)
            .equalTo("type", 0)
            .lessThanOrEqualTo("startDate", date)
            .greaterThanOrEqualTo("endDate", date)
            .findFirst()

        val popUpDialog: PopUpDialog
        if (popUp == null) return
        // ONCE: any recorded shownAt blocks it for good; otherwise the current moment is recorded.
        if (popUp.getDisplayFrequencyEnum() == PopUp.DisplayFrequency.ONCE) {

            if(popUp.shownAt != null) return
            popUp.markShownAt(Date())
        }
        // EVERY_DAY stores the start of today, so a later check on the same day matches exactly
        // and returns; on the next day the start of day differs and the popup shows again.
        if (popUp.getDisplayFrequencyEnum() == PopUp.DisplayFrequency.EVERY_DAY) {
            val shownDate = popUp.shownAt
            if (shownDate != null && shownDate == DateUtils.startOfToday()) return
            popUp.markShownAt(DateUtils.startOfToday())
        }
        // EVERY_WEEK compares week numbers: shownAt in week 12 and startup in week 12 returns,
        // while startup in week 13 records a new date and continues.
        if (popUp.getDisplayFrequencyEnum() == PopUp.DisplayFrequency.EVERY_WEEK) {
            val weekOfYear = getStartupTime().get(Calendar.WEEK_OF_YEAR)
            val shownDate = popUp.shownAt
            if (shownDate == null) {
                popUp.markShownAt(Date())
            } else {
                val cal = Calendar.getInstance()
                cal.time = shownDate
                if(cal.get(Calendar.WEEK_OF_YEAR) == weekOfYear) return
                popUp.markShownAt(Date())
            }
        }
        // ON_APP_LAUNCH keys on this instance's startup time, so repeated checks within one launch
        // are suppressed and a new launch shows it again.
        if (popUp.getDisplayFrequencyEnum() == PopUp.DisplayFrequency.ON_APP_LAUNCH) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val strDate = sdf.format(getStartupTime().getTime())
            // Formatting to minutes and parsing back drops seconds, e.g. 14:05:37 becomes
            // 14:05:00, so the value saved below equals the one compared on the next check in this
            // launch.
            val startupDate = DateUtils.parseDate(strDate, "yyyy-MM-dd HH:mm")
            val shownDate = popUp.shownAt
            if (shownDate == null) {
                popUp.markShownAt(startupDate!!)
            } else if (shownDate == startupDate) {
                return
            } else {
                popUp.markShownAt(startupDate!!)
            }
        }
        // This check comes after shownAt is recorded, so a blocked popup still counts as shown for
        // its frequency.
        if(!popUpAllowed) return
        popUpDialog = PopUpDialog.newInstance(popUp)
        popUpDialog.show(supportFragmentManager, popUpDialog.tag)
    }

    /**
     * Stores 0 for a null order id or tab; onCreate reads the tab back under "selectedTab".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("orderID", successfulOrderId ?: 0)
        outState.putInt("selectedTab", selectedTab ?: 0)
        super.onSaveInstanceState(outState)
    }

    /**
     * Starts a Branch session every time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        Branch.sessionBuilder(this).init()
    }

    /**
     * Request code 1 is handled here; every other code is passed to the fragment currently in the
     * tab container.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK reruns the permission check; a refusal ends the location flow.
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkLocationPermission()
                }
            }
            else -> {
                // Needed so tab fragments that start activities from their host activity still
                // receive their results.
                supportFragmentManager.findFragmentById(R.id.content)?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Only the first entry of the result array is checked, which for the request made here is fine
     * location.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rerunning the check now takes the granted path and fetches the last location.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkLocationPermission()
        }
    }

    // Relies on the interface's default completion handling
    class ReadyCallback : RemoteConfigManager.FetchCallback

    /**
     * Query parameters are checked in order: order_id, then variant_id, then group_id. A found
     * order returns early; otherwise later parameters still apply.
     */
    fun handleDeepLink(data: Uri) {
        // Open the order detail when the linked order exists locally
        data.getQueryParameter("order_id")?.let { queryOrderId ->
            val orderId = queryOrderId.split("-")[0]
            // Orders missing from the local store open nothing here and fall through to the other
            // parameters.
            Order.findOrderById(orderId.toIntOrNull() ?: 0)?.let { order ->
                val orderDetailIntent = Intent(this@MainActivity, OrderDetailActivity::class.java)
                orderDetailIntent.putExtra("orderID", order.id)
                startActivity(orderDetailIntent)
                return
            }
        }

        // Only a present, non-empty variant_id is handled; the cart-expiry rule matches the one in
        // onCreate.
        if (data.getQueryParameter("variant_id")?.isNotEmpty() == true) {
            val variantID = data.getQueryParameter("variant_id")
            if(UserSessionHelper.isLoggedIn(this)){
                val variant = ProductVariant.findById(variantID?.toInt() ?: 0)
                if (!OrderPreferences.isCartExpired(this) && variant != null) {
                    // Cart is still fresh, open order home directly
                    openVariantOrderHome(variantID?.toInt() ?: 0)
                } else {
                    // Sync variant from server before opening order home
                    openVariant(variantID?.toInt() ?: 0)
                }
            }else{
                // Open login if user still not login
                val loginIntent = Intent(this@MainActivity, LoginActivity::class.java)
                // The variant id travels to LoginActivity as the "variantID" extra, which
                // MainActivity reads again in onCreate.
                loginIntent.putExtra("variantID", variantID?.toInt() ?: 0)
                startActivity(loginIntent)
                // Closing this screen after sending the user to login; the group_id branch below
                // still runs but needs a logged-in user, so it does nothing.
                finish()
            }

        }

        // A group link opens the order home for that group after an inventory sync, for logged-in
        // users only.
        if (data.getQueryParameter("group_id")?.isNotEmpty() == true) {
            val groupId = data.getQueryParameter("group_id")
            var groupIdInt = 0
            // A non-numeric group_id falls back to 0 instead of failing.
            try {
                groupIdInt = groupId?.toInt() ?: 0
            } catch (e: Exception) {
                groupIdInt = 0
            }
            if(UserSessionHelper.isLoggedIn(this)){
                openGroupOrders(groupIdInt)
            }
        }
    }

    /**
     * Passes the fix to CleverTap's default instance for the given activity.
     */
    fun sendLocation(activity: Activity, location: Location) {
        CleverTapAPI.getDefaultInstance(activity)!!.setLocation(location)
    }

    /**
     * Returns the view for an id, looking it up once and caching it; the cast is unchecked, so
     * asking for the wrong type fails at the use site.
     */
    fun <T : View> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        var cachedView = viewCache[id] as T?
        if (cachedView == null) {
            cachedView = findViewById(id)
            // Null results are not cached, so a missing view is looked up again on the next call.
            if (cachedView != null) viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * Asks for fine and coarse location with request code 1 only when LocationHelper reports the
     * permission missing.
     */
    fun requestLocationPermission() {
        if (getLocationHelper().lacksLocationPermission()) {
            // Request permission (this will bring up the system dialog)
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        }
    }

    /**
     * Syncs the inventory from the server, then opens the order home only if the variant now
     * exists locally; if it is still missing, the dialog just closes.
     */
    fun openVariant(variantId: Int) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        // Sync inventory to get all variants from server
        OrderPreferences.syncInventory(this, object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() {
                // The callback may arrive after the activity is gone; returning avoids touching a
                // finished screen.
                if (isDestroyed) return
                loadingDialog.dismissSafely()

                val variant = ProductVariant.findById(variantId)
                if (variant != null) {
                    openVariantOrderHome(variantId)
                }
            }

            override fun onError(error: ANError?) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
                BaseApiRequest.handleError(this@MainActivity, error!!)
            }
        })
    }

    /**
     * The group name comes from this activity's own launch intent and may be null.
     */
    fun openVariantOrderHome(variantId: Int) {
        val orderHomeIntent = Intent(this, OrderHomeActivity::class.java)
        orderHomeIntent.putExtra("variantID", variantId)
        orderHomeIntent.putExtra("groupName", intent.getStringExtra("groupName"))
        startActivity(orderHomeIntent)
    }
    
    /**
     * Always syncs inventory before opening the order home with the group id; the id may be 0 when
     * the link was not numeric.
     */
    fun openGroupOrders(groupId: Int) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        // Sync inventory to get all variants from server
        OrderPreferences.syncInventory(this, object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
                val orderHomeIntent = Intent(this@MainActivity, OrderHomeActivity::class.java)
                orderHomeIntent.putExtra("groupId", groupId)
                startActivity(orderHomeIntent)
            }

            override fun onError(error: ANError?) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
                BaseApiRequest.handleError(this@MainActivity, error!!)
            }
        })
    }

    /**
     * Requests permission when neither fine nor coarse is granted; with either one granted it goes
     * straight to fetching the last location.
     */
    fun checkLocationPermission() {
        // Check if we have location permission
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        } else {
            // Location permission already granted
            fetchLastLocation()
        }
    }

    /**
     * Reads the fused client's cached last location and hands a non-null fix to CleverTap.
     */
    fun fetchLastLocation() {
        // Request the permission first
        requestLocationPermission()

        // No fresh fix is requested; only the last known location is read.
        getLocationHelper().fusedLocationClient.lastLocation
            .addOnSuccessListener {
                // Null when the device holds no last fix.
                if (it != null) sendLocation(this, it)
            }
    }

    /**
     * Accessors for the lateinit helper; reading before setLocationHelper throws.
     */
    fun getLocationHelper(): LocationHelper {
        return locationHelper
    }

    fun setLocationHelper(helper: LocationHelper) {
        locationHelper = helper
    }

    /**
     * Reading before onCreate sets it throws, because the field is lateinit.
     */
    fun getStartupTime(): Calendar {
        return startupTime
    }

    fun setStartupTime(value: Calendar) {
        startupTime = value
    }

    /**
     * Logs the tap through NotificationTracker first, then routes on the "type" extra; unknown or
     * missing types are only logged.
     */
    fun handleNotificationIntent() {
        val notificationType = intent.getStringExtra("type")
        val notificationId = intent.getStringExtra("id")

        NotificationTracker.trackNotificationClick(intent, this)

        notificationType?.let {
            when (it) {
                "voucher" -> {
                    // Shows the coupon tab under the voucher detail before opening it.
                    val bottomNavigationView = findViewCached<BottomNavigationView>(R.id.navigation)
                    bottomNavigationView!!.selectedItemId = R.id.navigation_menu
                    if (notificationId != null) {
                        // The id extra is treated as a voucher template id; with no local match
                        // the vouchers are fetched and the lookup is repeated.
                        val voucher = Voucher.findByTemplateId(notificationId.toInt())
                        voucher?.let {
                            showVoucher(voucher)
                        } ?: run {
                            fetchVoucherAndShow(notificationId.toInt())
                        }
                    }
                }

                "reward" -> {
                    // Shows the rewards tab and opens the reward found by id, fetching rewards
                    // first when it is not stored locally.
                    val bottomNavigationView = findViewCached<BottomNavigationView>(R.id.navigation)
                    bottomNavigationView!!.selectedItemId = R.id.navigation_reward
                    if (notificationId != null) {
                        val reward = Reward.findById(notificationId.toInt())
                        reward?.let {
                            showReward(reward)
                        } ?: run {
                            fetchRewardAndShow(notificationId.toInt())
                        }
                    }
                }

                "notification" -> {

                    // Generic notifications land on the home tab and open their detail by uuid; a
                    // missing or empty uuid only shows a toast.
                    val navigationView = findViewCached<BottomNavigationView>(R.id.navigation)
                    navigationView!!.selectedItemId = R.id.navigation_home
                    val uuid = intent.getStringExtra("uuid")

                    if (uuid != null && uuid.isNotEmpty()) {
                        val intent = Intent(this, NotificationDetailActivity::class.java)
                        intent.putExtra("uuid", uuid)
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            this,
                            "Notification data not found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }
        }
    }

    /**
     * Reloads vouchers from the server, then repeats the template lookup; on error the dialog
     * closes and nothing opens.
     */
    fun fetchVoucherAndShow(voucherId: Int) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        Voucher.fetchVouchers(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
                // A voucher still missing after the fetch reaches showVoucher as null, which shows
                // the "not found" toast.
                showVoucher(Voucher.findByTemplateId(voucherId)) // Now show in UI
            }

            override fun onError(error: ANError?) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
            }
        })
    }

    /**
     * Same pattern as fetchVoucherAndShow, but reward lookup is by reward id rather than template
     * id.
     */
    fun fetchRewardAndShow(rewardId: Int) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        Reward.fetchRewards(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
                showReward(Reward.findById(rewardId)) // Now show in UI
            }

            override fun onError(error: ANError?) {
                if (isDestroyed) return
                loadingDialog.dismissSafely()
            }
        })
    }

    /**
     * Opens the voucher detail or shows a toast for a null voucher.
     */
    fun showVoucher(voucher: Voucher?) {
        voucher?.let {
            val intent = Intent(this, VoucherDetailActivity::class.java)
            // The detail screen gets the voucher's own id, not the template id used to find it.
            intent.putExtra("id", it.id)
            startActivity(intent)
        } ?: run {
            Toast.makeText(this, "Voucher data not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the reward detail by the reward's id, or shows a toast when the reward is null.
     */
    fun showReward(reward: Reward?) {
        reward?.let {
            val intent = Intent(this, RewardDetailActivity::class.java)
            intent.putExtra("id", reward.id)
            startActivity(intent)
        } ?: run {
            Toast.makeText(this, "Reward data not found", Toast.LENGTH_SHORT).show()
        }
    }
}
