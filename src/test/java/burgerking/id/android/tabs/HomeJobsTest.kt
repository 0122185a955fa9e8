/*
 * Robolectric tests for the home tab, banners, popups, push notifications and the inbox, run
 * against a local backend with a logged-in user. setUp empties the Realm store and starts the
 * backend, so every test begins without stored messages, popups or banners. The helpers open
 * MainActivity, tap a view, and wait for the next activity started anywhere in the application.
 * request calls the backend directly with the session key, as the app would, to create orders or
 * read answers. holdBack delays a route until a latch opens, so the tests can control when answers
 * arrive relative to navigation.
 */
package burgerking.id.android.tabs

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.BannerPagerAdapter
import app.data.realm.InboxMessage
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.PreferenceStore
import backend.Backend
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.AccountActivity
import burgerking.id.android.activities.auth.MemberQRActivity
import burgerking.id.android.activities.banners.BannerDetailActivity
import burgerking.id.android.activities.notifications.NotificationActivity
import burgerking.id.android.activities.notifications.NotificationDetailActivity
import burgerking.id.android.activities.orders.OrderDetailActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.outlets.OutletActivity
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.activities.vouchers.ClaimVoucherActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.PopUpDialog
import burgerking.id.android.models.Banner
import burgerking.id.android.models.PopUp
import burgerking.id.android.models.Reward
import burgerking.id.android.services.FirebaseCloudMessagingService
import burgerking.id.android.tabs.selectStores.SelectStoreActivity
import com.androidnetworking.error.ANError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import io.realm.Realm
import io.realm.RealmModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * The application is read once, when the test instance is created; Robolectric creates a new
     * instance for each test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // Clears every Realm object before the backend starts, so data saved by an earlier test is
        // never shown.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Returns the controller rather than the activity, so tests can pause and resume MainActivity.
     */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Throws a ClassCastException if the content fragment is not HomeFragment at that moment.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.content) as HomeFragment

    /** Taps the view and returns the screen it starts (after any request it waits for). */
    private fun tap(view: View): Intent? {
        // Uses the application's shadow, so an activity started from any context is seen.
        val shadow = shadowOf(app)
        // Drains intents that were started earlier, so only the one caused by this tap is
        // returned.
        while (shadow.nextStartedActivity != null) Unit
        view.performClick()
        var started: Intent? = null
        // Returns null if nothing starts before waitUntil gives up, and opens then fails on the
        // null class name.
        waitUntil { shadow.nextStartedActivity?.also { started = it } != null }
        return started
    }

    private fun Intent?.opens(screen: Class<*>) = assertEquals(screen.name, this?.component?.className)

    /**
     * Builds an unsaved inbox message whose body is "Isi " followed by the title, which is the
     * text that the detail test expects.
     */
    private fun message(uuid: String, title: String, read: Boolean, created: Date, picture: String = "") = InboxMessage().also {
        it.uuid = uuid; it.title = title; it.body = "Isi $title"; it.isRead = read; it.created = created; it.bigPicture = picture
    }

    /**
     * Writes all the objects in one transaction, and insertOrUpdate replaces any object that has
     * the same primary key.
     */
    private fun save(vararg objects: RealmModel) = Realm.getDefaultInstance().executeTransaction { r -> objects.forEach { r.insertOrUpdate(it) } }

    /** The server's answer to the logged-in user, e.g. a dine-in order placed as the checkout places one. */
    private fun request(path: String, body: JSONObject? = null): JSONObject {
        // Authenticates with the session key that logIn stored, as a logged-in client would.
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "session " + PreferenceStore(app).getString("sessionKey"))
        if (body != null) {
            // A body makes the request a POST; without a body, the connection stays a GET.
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.responseCode)
        return JSONObject(connection.inputStream.reader().readText())
    }

    @Test
    fun homeShowsTheMemberAndItsShortcutsOpenTheirScreens() {
        // Places a dine-in order of type 2, matching the value that the dine-in shortcut passes
        // below, so Home has one active order.
        request("omni/orders/add", JSONObject().put("store", "JKT01").put("type", 2).put("payment_method", 1)
            .put("items", JSONArray().put(JSONObject().put("code", "BEEF-A").put("quantity", 1))))
        // The name, gender and stamp count given here are what the greeting and the point total
        // below are built from.
        backend.users().first().put("name", "Rina Wati").put("gender", 2).put("stamps", 1250)
        save(message("m1", "Kupon baru", false, Date()))
        // Contactless ordering is on, as the configured value the first fetch brings.
        PreferenceStore(app).putBoolean("enableContactlessOrder", true)
        val main = main().get()
        val view = home(main).requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // Waits for both the greeting and the active-order count, because they come from separate
        // requests.
        assertTrue(waitUntil { text(R.id.nameTextView) == "Hi Queen Rina!" && text(R.id.totalActiveOrderTextView) == "1" })
        // The stamp count 1250 is shown with a dot as the thousands separator, as 1.250.
        assertEquals("1.250", text(R.id.pointTextView))
        // The unread saved message gives a badge of 1.
        assertEquals("1", text(R.id.totalNotification))
        assertEquals("Shakes Remaining : 3", text(R.id.totalRemainingTextView))

        tap(view.findViewById(R.id.iconAccount)).opens(AccountActivity::class.java)
        tap(view.findViewById(R.id.qrCodeLayout)).opens(MemberQRActivity::class.java)
        tap(view.findViewById(R.id.notificationLayout)).opens(NotificationActivity::class.java)
        tap(view.findViewById(R.id.outletLayout)).opens(OutletActivity::class.java)
        // Dine-in and take-away both open store selection, with orderTypeValue set to 2 and 3
        // respectively.
        for ((id, type) in listOf(R.id.dineInLayout to 2, R.id.takeAwayLayout to 3)) {
            val select = tap(view.findViewById(id))
            select.opens(SelectStoreActivity::class.java)
            assertEquals(type, select!!.getIntExtra("orderTypeValue", 0))
        }
        tap(view.findViewById(R.id.orderLayout)).opens(OrderHomeActivity::class.java)
        val detail = tap(view.findViewById(R.id.totalOrderLayout))
        detail.opens(OrderDetailActivity::class.java)
        // The active-order card opens the detail of order 1001, which is the order placed by
        // request above.
        assertEquals(1001, detail!!.getIntExtra("orderID", 0))

        // Tabs: each shortcut switches the bottom tab; coming back, the cooldown holds the second fetch back.
        for ((id, tab) in listOf(R.id.shakeLayout to ShakenWinFragment::class.java, R.id.redeemLayout to RewardsFragment::class.java,
                R.id.couponLayout to CouponTabsFragment::class.java)) {
            // The view is looked up again each time, because Home's view is rebuilt after
            // switching back.
            home(main).requireView().findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tab, main.supportFragmentManager.findFragmentById(R.id.content)!!.javaClass)
            // Selecting the home item in the bottom navigation brings Home back.
            main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Returning to Home three times still made only one home request, because the cooldown
        // held the other fetches back.
        assertEquals(1, backend.log.count { it == "GET api/home" })

        // The contactless layout puts the order types above the shake card.
        ParticipationHelper.saveCurrentTimestamp(app, "remote-data")
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        val shake = home(main).requireView().findViewById<View>(R.id.shakeLayout)
        val column = shake.parent as ViewGroup
        val orderTypes = home(main).requireView().findViewById<View>(R.id.dineInLayout).parent as View
        // Compares positions within the same parent column: the order-type row must come before
        // the shake card.
        assertTrue(column.indexOfChild(orderTypes) < column.indexOfChild(shake))
        assertEquals("Hi Queen Rina!", home(main).requireView().findViewById<TextView>(R.id.nameTextView).text.toString())
    }

    @Test
    fun bannerTapsOpenDetailWebLinkRewardAndProduct() {
        // An expired default banner stays out of the hero pager.
        backend.data.getJSONArray("banners").put(JSONObject(backend.data.getJSONArray("banners").getJSONObject(3).toString())
            .put("id", 6).put("title", "Promo Lama").put("position", 0).put("placement_type", 0)
            .put("start_date", "2020-01-01").put("end_date", "2020-01-31"))
        // Rewards are fetched first, so the reward banner can resolve reward 1; errors are ignored
        // here.
        Reward.fetchRewards(app, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {}
            override fun onError(anError: ANError?) {}
        })
        assertTrue(waitUntil { Reward.findById(1) != null })
        val main = main().get()
        val pager = home(main).requireView().findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter as BannerPagerAdapter
        // Four banners are expected, and the expired default banner added above is not among them.
        assertTrue(waitUntil { adapter.count == 4 })
        assertEquals(listOf("Paket Hemat Berdua", "Tukar Stamp", "Promo Akhir Pekan", "Beef Burger"), adapter.banners.map { it.title })
        // instantiateItem builds the page view at a position directly, without scrolling the
        // pager.
        fun page(position: Int) = adapter.instantiateItem(pager, position) as View

        val detail = tap(page(0))
        detail.opens(BannerDetailActivity::class.java)
        assertEquals(1, detail!!.getIntExtra("id", 0))
        val reward = tap(page(1))
        reward.opens(RewardDetailActivity::class.java)
        assertEquals(1, reward!!.getIntExtra("id", 0))
        val web = tap(page(2))
        assertEquals(Intent.ACTION_VIEW, web!!.action)
        // The web banner's link gets the user's mobile number appended as a query parameter.
        assertEquals("https://promo.example/akhir-pekan?mobile_number=+6281234567890", web.dataString)
        val product = tap(page(3))
        product.opens(OrderHomeActivity::class.java)
        assertEquals(101, product!!.getIntExtra("variantID", 0))
        // The product banner syncs inventory before opening the menu.
        assertTrue(backend.log.contains("GET omni/v2/inventories/sync"))
    }

    @Test
    fun bannerDetailShowsImageTitleDatesAndDescription() {
        // Reads the banners straight from the home endpoint and stores them, so the detail screen
        // finds them without MainActivity.
        val banners = request("api/home").getJSONArray("banners")
        Realm.getDefaultInstance().executeTransaction { Banner.createListFromJson(it, banners) }
        val detail = Robolectric.buildActivity(BannerDetailActivity::class.java, Intent(app, BannerDetailActivity::class.java).putExtra("id", 1)).setup().get()
        assertEquals("Paket Hemat Berdua", detail.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("01 Jan 2024 - 31 Dec 2099", detail.findViewById<TextView>(R.id.validUntilTextView).text.toString())
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.content)).lastLoadDataWithBaseURL.data.endsWith("<p>Dua Beef Burger cukup Rp 45.000.</p>"))
        // The banner image is requested from the backend, which the request log shows.
        assertTrue(waitUntil { backend.log.contains("GET img/banner-1.png") })
        // A banner without dates shows no date range.
        val undated = Robolectric.buildActivity(BannerDetailActivity::class.java, Intent(app, BannerDetailActivity::class.java).putExtra("id", 4)).setup().get()
        // A banner without dates leaves the range empty rather than showing a placeholder.
        assertEquals("", undated.findViewById<TextView>(R.id.validUntilTextView).text.toString())
    }

    /**
     * Returns null until a PopUpDialog has been added to MainActivity's fragments.
     */
    private fun popUpDialog(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<PopUpDialog>().firstOrNull()

    @Test
    fun campaignPopUpShowsOnStartAndItsActionOpensItsScreen() {
        // Each case holds the action_type, the action_target and the screen the action button must
        // open; a null target is stored as JSON null.
        val cases = listOf(
            Triple(6, null, ClaimVoucherActivity::class.java),
            Triple(1, "https://promo.example/kupon", WebViewActivity::class.java),
            Triple(3, "1", RewardDetailActivity::class.java),
            Triple(4, "2", VoucherDetailActivity::class.java))
        for ((action, target, screen) in cases) {
            backend.data.getJSONArray("popups").getJSONObject(0).put("action_type", action).put("action_target", target ?: JSONObject.NULL)
            // Clears the stored popup timestamp on every round, so each new MainActivity goes
            // through the popup step again with the edited action.
            PreferenceStore(app).putLong("popup", 0)
            val main = main().get()
            assertTrue(waitUntil { popUpDialog(main)?.view != null })
            val dialog = popUpDialog(main)!!.requireView()
            assertEquals("Punya kode kupon?", dialog.findViewById<TextView>(R.id.title).text.toString())
            val started = tap(dialog.findViewById(R.id.actionButton))
            started.opens(screen)
            when (action) {
                1 -> assertEquals("https://promo.example/kupon?mobile_number=+6281234567890", started!!.getStringExtra("url"))
                3 -> assertEquals(1, started!!.getIntExtra("id", 0))
                // Action 4 targets template "2", and the screen opens voucher 101.
                4 -> assertEquals(101, started!!.getIntExtra("id", 0))
            }
        }
    }

    @Test
    fun popUpFrequencyDecidesWhetherItShowsAgain() {
        // Records the popup time as now, so these checks use the stored PopUp that each round
        // saves.
        ParticipationHelper.saveCurrentTimestamp(app, "popup")
        val day = 24 * 3600 * 1000L
        // Saves popup 9 again with the given frequency and last-shown time, active from one day
        // ago to one day ahead. It then starts MainActivity and reports whether the dialog
        // appeared. Reusing id 9 replaces the previous round's popup.
        fun shows(frequency: PopUp.DisplayFrequency, shownAt: Date?): Boolean {
            save(PopUp().also {
                it.id = 9; it.title = "Promo"; it.isActive = true; it.displayFrequency = frequency.ordinal; it.shownAt = shownAt
                it.startDate = Date(System.currentTimeMillis() - day); it.endDate = Date(System.currentTimeMillis() + day)
            })
            val main = main().get()
            shadowOf(Looper.getMainLooper()).idle()
            return popUpDialog(main) != null
        }
        val startOfToday = DateUtils.startOfToday()
        assertTrue(shows(PopUp.DisplayFrequency.ONCE, null))
        // A ONCE popup that was shown before, even 30 days ago, does not show again.
        assertFalse(shows(PopUp.DisplayFrequency.ONCE, Date(System.currentTimeMillis() - 30 * day)))
        // EVERY_DAY uses the start of today: shown at that moment means already shown today, while
        // shown a day before that means it shows again.
        assertFalse(shows(PopUp.DisplayFrequency.EVERY_DAY, startOfToday))
        assertTrue(shows(PopUp.DisplayFrequency.EVERY_DAY, Date(startOfToday.time - day)))
        assertFalse(shows(PopUp.DisplayFrequency.EVERY_WEEK, Date()))
        // EVERY_WEEK is held back when shown just now and shows again after 8 days.
        assertTrue(shows(PopUp.DisplayFrequency.EVERY_WEEK, Date(System.currentTimeMillis() - 8 * day)))
        // ON_APP_LAUNCH shows on every start, even when it was shown an hour ago.
        assertTrue(shows(PopUp.DisplayFrequency.ON_APP_LAUNCH, Date(System.currentTimeMillis() - 3600 * 1000L)))
    }

    @Test
    fun aStoredPopUpShowsWhenThePopUpFetchFails() {
        val day = 24 * 3600 * 1000L
        save(PopUp().also {
            it.id = 9; it.title = "Promo"; it.isActive = true; it.displayFrequency = PopUp.DisplayFrequency.ONCE.ordinal
            it.startDate = Date(System.currentTimeMillis() - day); it.endDate = Date(System.currentTimeMillis() + day)
        })
        // The popup route fails with 500, and the popup saved locally still appears.
        backend.route("crm/pop-ups/get") { backend.error(500, "server_error", "Server sedang sibuk") }
        val main = main().get()
        assertTrue(waitUntil { popUpDialog(main) != null })
    }

    /** Holds the answer to path back until the gate opens (the stand-in serves one request at a time). */
    private fun holdBack(gate: CountDownLatch, path: String, reply: Backend.Reply) =
        backend.route(path) { gate.await(5, TimeUnit.SECONDS); reply }

    @Test
    fun answersThatArriveAfterLeavingHomeAreKeptAndFailuresDoNotCrash() {
        backend.users().first().put("stamps", 1250)
        // Takes a successful home answer now, before the routes are overridden, so it can be
        // replayed later.
        val answer = request("api/home")
        val down = backend.error(500, "server_error", "Server sedang sibuk")
        val failures = CountDownLatch(1)
        // Both routes wait on the same latch, so both failures arrive only after Home has been
        // left for the rewards tab.
        holdBack(failures, "api/home", down)
        holdBack(failures, "omni/orders/sync", down)
        val main = main().get()
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.navigation_reward
        shadowOf(Looper.getMainLooper()).idle()
        failures.countDown()
        // Each failure shows its error (the home fetch's and the order sync's), with no tab view left to update.
        assertTrue(waitUntil { main.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().size >= 2 })

        val answered = CountDownLatch(1)
        // A second latch holds a successful answer until Home has been opened and left again.
        holdBack(answered, "api/home", Backend.Reply(200, answer))
        navigation.selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        navigation.selectedItemId = R.id.navigation_reward
        shadowOf(Looper.getMainLooper()).idle()
        answered.countDown()
        // The stamps from the late answer are still written to preferences.
        assertTrue(waitUntil { PreferenceStore(app).getInt("stamps") == 1250 })
        // The successful late answer restarted the home-data cooldown, so it has not yet elapsed
        // 300.
        assertFalse(ParticipationHelper.isCooldownElapsed(app, "home-data", 300))
    }

    private fun receive(vararg data: Pair<String, String>): Intent? {
        // Creates the messaging service as the system would, so onMessageReceived runs its full
        // handling.
        val service = Robolectric.setupService(FirebaseCloudMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Takes a snapshot of the existing notifications, so only the one posted by this push is
        // found.
        val before = notifications.allNotifications.toSet()
        service.onMessageReceived(RemoteMessage(bundleOf(*data)))
        // Returns null unless exactly one new notification was posted.
        val posted = notifications.allNotifications.filter { it !in before }.singleOrNull() ?: return null
        // Returns the intent inside the notification's PendingIntent, which is what tapping the
        // notification would start.
        return shadowOf(posted.contentIntent).savedIntent
    }

    @Test
    fun pushWithTitleAndBodyBecomesAnInboxMessageAndANotification() {
        // The open inbox and Home hear of each push, also after a garbage collection.
        val inbox = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        System.gc()
        val intent = receive("title" to "Kupon baru", "body" to "Ada kupon untukmu")
        // The push is saved as the only inbox message, unread.
        val message = InboxMessage.findAllSortedByCreated().single()
        assertEquals("Kupon baru", message.title)
        assertFalse(message.isRead)
        intent.opens(MainActivity::class.java)
        assertEquals(message.uuid, intent!!.getStringExtra("uuid"))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Kupon baru", posted.extras.getString(android.app.Notification.EXTRA_TITLE))
        // The open inbox switches to its list layout when the push arrives.
        assertEquals(View.VISIBLE, inbox.get().findViewById<View>(R.id.haveDataLayout).visibility)
        inbox.pause()
        val badge = home(main().get()).requireView().findViewById<TextView>(R.id.totalNotification)
        System.gc()
        receive("title" to "Kupon kedua", "body" to "b")
        // Home's badge counts both unread pushes, including the one received before Home existed.
        assertEquals("2", badge.text.toString())
    }

    @Test
    fun pushWithoutTitleMakesNoInboxEntry() {
        // Neither a body alone nor a title alone posts a notification.
        assertEquals(null, receive("body" to "Tanpa judul"))
        assertEquals(null, receive("title" to "Tanpa isi"))
        // Neither push was saved to the inbox.
        assertTrue(InboxMessage.findAllSortedByCreated().isEmpty())
    }

    @Test
    fun notificationTapOpensVoucherRewardMessageOrMenu() {
        // All four pushes are received first; each intent is kept together with the screen it must
        // lead to.
        val cases = listOf(
            receive("title" to "Kupon", "body" to "b", "type" to "voucher", "voucher_template_id" to "2") to VoucherDetailActivity::class.java,
            receive("title" to "Hadiah", "body" to "b", "type" to "reward", "reward_id" to "1") to RewardDetailActivity::class.java,
            receive("title" to "Pesan", "body" to "b") to NotificationDetailActivity::class.java,
            receive("title" to "Menu", "body" to "b", "type" to "variant", "variant_id" to "101") to OrderHomeActivity::class.java)
        for ((intent, screen) in cases) {
            val shadow = shadowOf(app)
            // Clears earlier starts, so that the check below sees only what this MainActivity
            // opens.
            while (shadow.nextStartedActivity != null) Unit
            main(intent!!)
            var started: Intent? = null
            // Skips other screens started on the way until the expected class appears.
            assertTrue(screen.name, waitUntil { shadow.nextStartedActivity?.takeIf { it.component?.className == screen.name }?.also { started = it } != null })
            when (screen) {
                // The voucher push carries template 2, and the screen opens voucher 101.
                VoucherDetailActivity::class.java -> assertEquals(101, started!!.getIntExtra("id", 0))
                RewardDetailActivity::class.java -> assertEquals(1, started!!.getIntExtra("id", 0))
                NotificationDetailActivity::class.java -> assertEquals(intent.getStringExtra("uuid"), started!!.getStringExtra("uuid"))
                else -> assertEquals(101, started!!.getIntExtra("variantID", 0))
            }
        }
    }

    @Test
    fun inboxListsMessagesNewestFirstWithUnreadMarked() {
        // The older message is read and an hour old; the newer one is unread.
        save(message("old", "Lama", true, Date(System.currentTimeMillis() - 3600_000)), message("new", "Baru", false, Date()))
        val inbox = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.recyclerView)
        // measure with 0 uses unspecified sizes, and layout then gives the list its bounds so that
        // both rows bind.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("Baru", row(0).findViewById<TextView>(R.id.messageTextView).text.toString())
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.notificationBadge).visibility)
        assertEquals("Lama", row(1).findViewById<TextView>(R.id.messageTextView).text.toString())
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.notificationBadge).visibility)
        val opened = tap(row(0))
        opened.opens(NotificationDetailActivity::class.java)
        assertEquals("new", opened!!.getStringExtra("uuid"))
    }

    @Test
    fun inboxDetailShowsTheMessageAndMarksItRead() {
        // The picture points at the backend, so loading it shows up in the request log.
        save(message("m1", "Kupon baru", false, Date(), backend.url + "img/inbox-1.png"))
        val controller = main()
        val badge = home(controller.get()).requireView().findViewById<TextView>(R.id.totalNotification)
        assertEquals(View.VISIBLE, badge.visibility)
        // Home is paused while the inbox and the detail are in front.
        controller.pause()
        val inbox = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        val list = inbox.get().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun dot() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.notificationBadge).visibility
        assertEquals(View.VISIBLE, dot())
        System.gc()
        inbox.pause()
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java,
            Intent(app, NotificationDetailActivity::class.java).putExtra("uuid", "m1")).setup().get()
        assertEquals("Kupon baru", detail.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("Isi Kupon baru", detail.findViewById<TextView>(R.id.bodyTextView).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.imageView).visibility)
        assertTrue(waitUntil { backend.log.contains("GET img/inbox-1.png") })
        // Opening the detail marks the message as read in the store.
        assertTrue(InboxMessage.findByUuid("m1").isRead)
        // Resuming the inbox rebinds its rows, and laying out again shows the cleared dot.
        inbox.resume()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(View.GONE, dot())
        // Resuming Home hides the badge, because no unread message is left.
        controller.resume()
        assertEquals(View.GONE, badge.visibility)
    }
}
