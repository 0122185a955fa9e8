/*
 * Robolectric tests that drive the ordering screens end to end, from store choice and QR scanning
 * through the menu, search, product details and cart, against a backend each test starts and logs
 * into. setUp clears the Realm database, starts the backend and logs in, so every test begins with
 * no synced menu and an empty cart. Helpers then seed state (device fix, preferences, a synced
 * menu, cart lines) before each test builds activities and clicks their views. Assertions read
 * what screens show through texts and dialogTexts, what they start through the shadow's
 * started-activity queue, and what reached the backend through its request log, counted by syncs.
 * Syncs and previews answer asynchronously, so results are awaited with waitUntil and main-looper
 * idling.
 */
package burgerking.id.android.activities.orders

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.realm.ProductVariant
import app.util.CartStore
import app.util.OrderPreferences
import app.util.PreferenceStore
import backend.Backend
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.ScanQRStoreActivity
import burgerking.id.android.dialogs.GroupSelectionDialog
import burgerking.id.android.dialogs.OrderOptionsDialog
import burgerking.id.android.TestSupport
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.core.Server
import burgerking.id.android.models.Order
import burgerking.id.android.tabs.OrderListFragment
import burgerking.id.android.tabs.selectStores.SelectStoreActivity
import com.androidnetworking.error.ANError
import com.google.android.gms.vision.CameraSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.realm.Realm
import io.realm.RealmConfiguration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The ordering jobs J20-J27 against the backend stand-in; on a tall screen, so that each list lays out all its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MenuJobsTest {
    /**
     * The Robolectric application shared by every helper; preferences, location, permissions and
     * the cart are all set up through this one context.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before any test runs and stopped in tearDown, so each test gets its own
     * backend and a fresh request log.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // Deleting the default Realm first drops any menu or cart lines a previous test synced, so
        // counts such as syncs() == 1 and CartStore.totalQuantity start from nothing.
        Realm.deleteRealm(RealmConfiguration.Builder().build())
        // The backend must be running before logIn, which talks to it.
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
    }

    /**
     * Runs after every test, even a failing one.
     */
    @After
    fun tearDown() {
        // Tests such as the delivery-warning one set remote config values; emptying them keeps a
        // flag from changing what a later test's screens do.
        FirebaseRemoteConfig.getInstance().serverValues = emptyMap()
        backend.stop()
    }

    /**
     * Counts the inventory sync requests the backend has logged so far, so a test can tell whether
     * a tap synced the menu again or reused the synced one.
     */
    private fun syncs() = backend.log.count { it.endsWith("v2/inventories/sync") }

    /** The device's fix, as the platform's location manager holds it. */
    private fun locateAt(lat: Double, lng: Double) {
        // Both location permissions are granted so the screens may read the fix without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The screens read the last known GPS location, so setting it here and stamping it with
        // the current time puts the device at these coordinates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Lets the next frames run, so lists lay out their rows. */
    private fun drawn() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /**
     * Only the rows the RecyclerView has laid out are children, which is why the class runs on a
     * tall screen: shorter screens would leave later stores or products out of this list.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Waits until some activity start is queued; peek leaves it queued, so the following read
     * consumes that same intent.
     */
    private fun nextStarted(activity: Activity): Intent? {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Collects the shown text of a view tree depth first; a hidden view drops its whole subtree,
     * and since EditText and Button are TextViews, their text counts too.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // TextView is checked before ViewGroup, so a text view is read as one entry and its
        // children, if any, are not visited.
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Reads the text of every shown dialog fragment's window; the !! means a dialog fragment that
     * has not yet created its dialog fails the test.
     */
    private fun dialogTexts(activity: AppCompatActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().flatMap { texts(it.dialog!!.window!!.decorView) }

    /** The menu of a store, synced as the order screens sync it, with the order context saved. */
    private fun syncMenu(type: Order.Type, store: String) {
        // Set from the sync callback, which answers asynchronously; waitUntil polls it below.
        var done = false
        OrderPreferences.syncInventoryForStore(app, type, store, object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() { done = true }
            // A sync error fails the test at once, carrying the backend's error body in the
            // message.
            override fun onError(error: ANError?) = throw AssertionError(error?.errorBody)
        })
        // Fails if the sync does not report success within waitUntil's wait.
        assertTrue(waitUntil { done })
    }

    /**
     * Looks the code up in the synced menu; a code the synced store does not sell fails here with
     * a null pointer error.
     */
    private fun variant(code: String) = ProductVariant.findByCode(code)!!

    /** The Order tab of the main screen, with whatever the start opened set aside. */
    private fun orderTab(): Pair<MainActivity, OrderListFragment> {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the click.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching to the Order tab puts the OrderListFragment into R.id.content.
        main.findViewById<View>(R.id.navigation_order).performClick()
        ShadowLooper.idleMainLooper()
        // Consumes every activity start queued while the main screen came up, so a test's
        // nextStarted sees only starts caused by its own taps.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main to main.supportFragmentManager.findFragmentById(R.id.content) as OrderListFragment
    }

    /** J21: the nearest stores within the radius, nearest first; a tap syncs that store's menu and opens it. */
    @Test
    fun selectStoreListsTheNearestStoresAndStartsTheOrderAtTheTappedOne() {
        // Puts the device in central Jakarta; the expected order of the list below follows from
        // distances to this point.
        locateAt(-6.1951, 106.8206)
        // 8000 metres, the radius that keeps the three nearest stores and leaves the fourth out.
        PreferenceStore(app).putDouble("storeRadius", 8000.0)
        // As a voucher's "order now" opens it: with the code of the voucher's product.
        val intent = Intent(app, SelectStoreActivity::class.java).putExtra("orderTypeValue", Order.Type.DINEIN.value)
            .putExtra("variantCode", "CHEESE-A")
        val activity = Robolectric.buildActivity(SelectStoreActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Each poll idles the main looper for a frame, letting the store fetch land and the rows
        // lay out.
        assertTrue(waitUntil { drawn(); list.childCount > 0 })
        // Kelapa Gading, 10 km away, is beyond the 8 km radius.
        assertEquals(listOf("Grand Indonesia", "Blok M", "Kemang Raya"),
            rows(list).map { it.findViewById<TextView>(R.id.storeNameTextView).text.toString() })
        // The second row, the store whose code the order context must then hold.
        rows(list)[1].performClick()
        val started = nextStarted(activity)!!
        assertEquals(OrderHomeActivity::class.java.name, started.component!!.className)
        assertEquals("JKT04", OrderPreferences.getStoreCode(app))
        assertEquals(Order.Type.DINEIN, OrderPreferences.getOrderType(app))
        // Opening the menu with the intent it was started with lets it act on the variantCode
        // extra: after the sync it resolves CHEESE-A to variant id 104 and starts that product's
        // details.
        val menu = Robolectric.buildActivity(OrderHomeActivity::class.java, started).setup().get()
        assertEquals(104, shadowOf(menu).nextStartedActivity.getIntExtra("variantID", 0))
    }

    /** J20: delivery syncs the reference menu, then opens it; with showDeliveryWarning the options dialog comes first. */
    @Test
    fun deliveryOrderSyncsTheMenuThenOpensIt() {
        val (main, tab) = orderTab()
        val card = tab.requireView().findViewById<View>(R.id.orderDeliveryCardView)
        card.performClick()
        // The first tap syncs the menu before the menu screen starts, so exactly one sync request
        // is logged.
        assertEquals(OrderHomeActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals(1, syncs())
        assertEquals(Order.Type.DELIVERY, OrderPreferences.getOrderType(app))
        assertTrue(ProductVariant.findAllActive().isNotEmpty())

        // With this flag set, the same card shows the options dialog instead of starting the menu
        // right away.
        FirebaseRemoteConfig.getInstance().serverValues = mapOf("showDeliveryWarning" to true)
        card.performClick()
        ShadowLooper.idleMainLooper()
        // Nothing has started yet because the dialog waits for OK.
        assertNull(shadowOf(main).nextStartedActivity)
        // The dialog is a child of the tab's fragment manager, not the activity's, and exactly one
        // must be shown.
        val dialog = tab.childFragmentManager.fragments.filterIsInstance<OrderOptionsDialog>().single()
        assertEquals(app.getString(R.string.delivery_warning), dialog.requireView().findViewById<TextView>(R.id.infoSuccessRedeemTextView).text.toString())
        dialog.requireView().findViewById<View>(R.id.okButton).performClick()
        // The dialog forgets the order context, so the menu is synced again.
        assertEquals(OrderHomeActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals(2, syncs())
    }

    /** J20's rule: the same context reuses the synced menu; once the cart expired (5 min) it syncs again and empties the cart. */
    @Test
    fun startOrderSyncsAgainOnlyOnceTheCartExpired() {
        val (main, tab) = orderTab()
        val card = tab.requireView().findViewById<View>(R.id.orderDeliveryCardView)
        card.performClick()
        // The first tap syncs, saves the delivery context and opens the menu.
        assertTrue(nextStarted(main) != null)
        // A cart line added after the sync; it must survive a reuse of the synced menu and be
        // cleared by a new sync.
        CartStore.getOrCreateItem(variant("FRIES-R"), 1, hashMapOf())

        card.performClick()
        // Read without waiting, because with the same context and a fresh menu the start happens
        // during the click itself, with no sync to await.
        assertEquals(OrderHomeActivity::class.java.name, shadowOf(main).nextStartedActivity!!.component!!.className)
        assertEquals(1, syncs())
        assertEquals(1, CartStore.totalQuantity)

        // 301 000 ms is 301 s, one second past the 5-minute expiry, so the saved sync time now
        // counts as stale.
        PreferenceStore(app).putLong("inventories", System.currentTimeMillis() - 301_000)
        card.performClick()
        assertTrue(nextStarted(main) != null)
        assertEquals(2, syncs())
        // The fresh sync emptied the cart, so the line added earlier is gone.
        assertEquals(0, CartStore.totalQuantity)
    }

    /** The store radius: with none set (0) every store is listed but disabled, until Home has fetched the configured one. */
    @Test
    fun storeRadiusZeroDisablesEveryStoreUntilHomeFetchesTheConfiguredOne() {
        // No storeRadius preference is written before this point, so the screen reads a radius of
        // 0.
        locateAt(-6.2, 106.82)
        val intent = Intent(app, SelectStoreActivity::class.java).putExtra("orderTypeValue", Order.Type.TAKEOUT.value)
        val activity = Robolectric.buildActivity(SelectStoreActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitUntil { drawn(); list.childCount > 0 })
        // With radius 0 no store is filtered out by distance, so all four stores are listed.
        assertEquals(4, list.childCount)
        assertTrue(rows(list).all { !it.findViewById<View>(R.id.arrowIcon).isEnabled })
        // Tapping a disabled row must start nothing and sync nothing.
        rows(list)[0].performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, syncs())

        // Starting the main screen fetches the configured radius and saves it into storeRadius.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitUntil { PreferenceStore(app).getDouble("storeRadius") > 0 })
        // A new store screen, built from the same intent, reads the now saved radius.
        val again = Robolectric.buildActivity(SelectStoreActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        // All four stores are enabled once the radius is set.
        assertTrue(waitUntil { drawn(); again.childCount == 4 && rows(again).all { it.findViewById<View>(R.id.arrowIcon).isEnabled } })
    }

    /** J22: stores near the fix; a tap syncs that store's menu and opens it at the voucher's product and group. */
    @Test
    fun preOrderStoresSyncTheTappedStoreAndOpenTheMenu() {
        // A fix in the south of Jakarta, nearest to the store listed first.
        locateAt(-6.2607, 106.8137)
        val intent = Intent(app, StoreSelectionActivity::class.java).putExtra("orderType", Order.Type.TAKEOUT.value)
            .putExtra("variantCode", "BEEF-A").putExtra("groupId", 2)
        val activity = Robolectric.buildActivity(StoreSelectionActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitUntil { drawn(); list.childCount > 0 })
        // No radius is set here, yet all four stores are listed, sorted by distance.
        assertEquals(listOf("Kemang Raya", "Blok M", "Grand Indonesia", "Kelapa Gading"),
            rows(list).map { it.findViewById<TextView>(R.id.nameTextView).text.toString() })
        // Location.distanceBetween writes the distance in metres into the array's first slot; the
        // row must show that same value, formatted with two decimals.
        val metres = FloatArray(1).also { Location.distanceBetween(-6.2607, 106.8137, -6.2443, 106.8006, it) }[0]
        assertEquals("%,.2f m".format(metres), rows(list)[1].findViewById<TextView>(R.id.distanceTextView).text.toString())
        rows(list)[0].performClick()
        val started = nextStarted(activity)!!
        assertEquals(OrderHomeActivity::class.java.name, started.component!!.className)
        assertEquals("JKT02", OrderPreferences.getStoreCode(app))
        assertEquals(Order.Type.TAKEOUT, OrderPreferences.getOrderType(app))
        // The variant code BEEF-A reaches the menu screen as the id 101 of the synced variant.
        assertEquals(101, started.getIntExtra("variantID", 0))
        assertEquals(2, started.getIntExtra("groupId", 0))
    }

    /** J22 on a device that holds no fix yet: the no-location prompt shows, and the fix is not read again and again. */
    @Test
    fun preOrderStoresWithoutAFixShowTheNoLocationPrompt() {
        // Permissions and an enabled provider but no last known location, so the screen has
        // nothing to read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // create() alone, without start and resume, is enough for the screen to look for a fix and
        // show the prompt.
        val activity = Robolectric.buildActivity(StoreSelectionActivity::class.java).create().get()
        assertTrue(TestSupport.settles())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noLocationTitle).visibility)
    }

    /** A camera frame showing this QR text, as the preview hands it (NV21: luminance first). */
    private fun qrFrame(text: String): ByteArray {
        // A 400 by 400 module matrix for the text; true marks a dark module.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // 640 by 480 in NV21 is 307 200 luminance bytes plus half as many chroma bytes, 460 800 in
        // all; -1 is the byte 0xFF, full luminance, so the frame starts all white.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        // Each dark module becomes a black luminance byte, offset 120 across and 40 down, which
        // centres the 400-pixel code in the 640 by 480 frame.
        for (y in 0 until 400) for (x in 0 until 400) if (matrix[x, y]) frame[(y + 40) * 640 + x + 120] = 0
        return frame
    }

    /**
     * Hands one frame to the camera the CameraSource holds, as the preview would, then lets the
     * main looper run whatever the detection posts.
     */
    private fun scan(activity: ScanQRStoreActivity, text: String) {
        // CameraSource keeps its Camera in a private field, so the field is found by its type and
        // made readable.
        val field = CameraSource::class.java.declaredFields.first { it.type == Camera::class.java }.apply { isAccessible = true }
        shadowOf(field.get(activity.cameraSource) as Camera).invokePreviewCallback(qrFrame(text))
        ShadowLooper.idleMainLooper()
    }

    /** J23: a scanned table QR syncs that store's menu and opens it; an unknown store shows the sync error, then scanning resumes. */
    @Test
    fun scannedStoreQrSyncsThatStoreOrShowsTheError() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, ScanQRStoreActivity::class.java).putExtra("orderType", Order.Type.DINEIN.value)
        val activity = Robolectric.buildActivity(ScanQRStoreActivity::class.java, intent).setup().get()
        val surface = activity.findViewById<SurfaceView>(R.id.cameraView)
        // Tells the activity its surface is ready, which starts the camera source the scan helper
        // then feeds.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }

        // An unknown store code in the table QR, so the sync fails.
        scan(activity, "https://order.example/dine-in/NOPE/menus")
        // The store sync's error shows in a dialog and no menu starts.
        assertTrue(waitUntil { dialogTexts(activity).contains("Store NOPE is not found.") })
        assertNull(shadowOf(activity).nextStartedActivity)

        // Two seconds of main-looper time let the scanner resume after the error before the next
        // frame is handed in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        scan(activity, "https://order.example/dine-in/JKT03/menus")
        assertEquals(OrderHomeActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        // The sync replaced the context with the scanned store.
        assertEquals("JKT03", OrderPreferences.getStoreCode(app))
        // Kelapa Gading's menu: it sells no chicken box.
        assertNull(ProductVariant.findByCode("BOX-R"))
    }

    /** J23: a code seen over several frames syncs once; a sync error on a screen left meanwhile restarts no camera. */
    @Test
    fun aCodeOverSeveralFramesSyncsOnceAndALeftScreenKeepsTheCameraOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(ScanQRStoreActivity::class.java).setup()
        val activity = controller.get()
        val surface = activity.findViewById<SurfaceView>(R.id.cameraView)
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // The private Camera field of CameraSource, read again after each frame because the screen
        // may replace or release the camera.
        val camera = CameraSource::class.java.declaredFields.first { it.type == Camera::class.java }.apply { isAccessible = true }
        val frame = qrFrame("https://order.example/dine-in/NOPE/menus")
        // The same frame three times, as a code held in view would give several detections.
        repeat(3) { shadowOf(camera.get(activity.cameraSource) as Camera).invokePreviewCallback(frame) }
        assertTrue(waitUntil { dialogTexts(activity).contains("Store NOPE is not found.") })
        // Gives the detector's own thread time to handle any later frame before the sync count is
        // checked.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        // Only one sync was sent for the three frames.
        assertEquals(1, syncs())

        // Leaving the screen while the failing sync's error path is still pending.
        controller.pause().stop()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Two seconds later the CameraSource holds no camera, so the error did not restart the
        // camera on the stopped screen.
        assertNull(camera.get(activity.cameraSource))
    }

    /** J24: group rows with one row per product; the group picker scrolls; pull-to-refresh re-syncs; the cart bar sums the cart. */
    @Test
    @Config(qualifiers = "h470dp")
    fun menuListsGroupsPicksAGroupRefreshesAndShowsTheCart() {
        // Syncs the dine-in menu of store JKT01 directly, as the order screens would, so the menu
        // opens with no store screen in front of it.
        syncMenu(Order.Type.DINEIN, "JKT01")
        // Two of one beef burger, which the cart bar must sum as 2 items and Rp 80 000, 2 x 40
        // 000.
        CartStore.getOrCreateItem(variant("BEEF-A"), 2, hashMapOf())
        val activity = Robolectric.buildActivity(OrderHomeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        drawn()
        // take(11) keeps the check to the title, the Burgers group and its product rows, which are
        // laid out on this shorter screen.
        assertEquals(listOf("Menu Selection", "Burgers", "BEEF BURGER", "Rp 40.000", "BEEF BURGER", "Rp 55.000",
            "CHEESEBURGER", "25.000", "Rp 20.000", "CHICKEN BOX", "Rp 45.000"), texts(list).take(11))
        assertEquals("Cart (2)", activity.findViewById<TextView>(R.id.totalItems).text.toString())
        assertEquals("Rp. 80.000", activity.findViewById<TextView>(R.id.grandTotal).text.toString())
        // The cart icon leaves the bar's width to the count and total.
        assertTrue(activity.findViewById<View>(R.id.priceLayout).width > activity.findViewById<View>(R.id.cartLayout).width)

        // The store stops selling the cheeseburger; a pull re-syncs and the menu drops it.
        backend.data.getJSONObject("inventories").getJSONObject("JKT01").put("products", JSONArray(listOf(1, 2, 4, 5)))
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is private in SwipeRefreshLayout; calling its onRefresh directly
        // acts as a finished pull without a touch gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for the second sync and for the cheeseburger, left out of the store's product list
        // above, to drop from the menu.
        assertTrue(waitUntil { drawn(); syncs() == 2 && "CHEESEBURGER" !in texts(list) })
        assertEquals(listOf("Menu Selection", "Burgers", "BEEF BURGER", "Rp 40.000", "BEEF BURGER", "Rp 55.000", "CHICKEN BOX"), texts(list).take(7))

        // The sticky group header opens the group picker dialog.
        activity.findViewById<View>(R.id.stickyView).performClick()
        ShadowLooper.idleMainLooper()
        // The picker must be the only fragment the activity holds.
        val picker = activity.supportFragmentManager.fragments.single() as GroupSelectionDialog
        val groups = picker.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        drawn()
        assertEquals(listOf("Burgers", "Sides"), texts(groups))
        // Picks the second group, Sides.
        groups.getChildAt(1).performClick()
        // One second lets the picker close and the menu scroll to the picked group.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Sides' row (after the title, Burgers and its products) comes to the top.
        assertEquals(3, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    /** J25: search by name; the picked product comes back to the menu, which opens its details. */
    @Test
    fun searchFindsProductsByNameAndOpensThePickedOne() {
        // The delivery menu synced for the store code "reference".
        syncMenu(Order.Type.DELIVERY, "reference")
        val home = Robolectric.buildActivity(OrderHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.searchIcon).performClick()
        // Search is started for a result, so the request keeps the intent the result must answer.
        val request = shadowOf(home).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchProductActivity::class.java, request.intent).setup().get()
        // Typing filters the list with no further tap.
        search.findViewById<EditText>(R.id.searchEditText).setText("burger")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        drawn()
        // Meals (products packaging another) are left out: the burger's own details offer them.
        assertEquals(listOf("BEEF BURGER", "CHEESEBURGER"), rows(list).map { it.findViewById<TextView>(R.id.productName).text.toString() })
        // The second row, the cheeseburger.
        rows(list)[1].performClick()
        // Picking a product finishes search and sets its result.
        assertTrue(search.isFinishing)
        // Delivers search's result to the menu as onActivityResult, which then starts the
        // product's details.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        val details = shadowOf(home).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        // Variant 104 is the cheeseburger, the same id the voucher test resolved from CHEESE-A.
        assertEquals(104, details.getIntExtra("variantID", 0))
        assertEquals("Search Product", details.getStringExtra("groupName"))
    }

    /** J26: meal, drink, add-on and quantity set the price; add to cart writes the line and its modifiers; an upsized product swaps in the large drink. */
    @Test
    fun productDetailsPriceTheOptionsAndAddTheLineToTheCart() {
        syncMenu(Order.Type.DELIVERY, "reference")
        // Builds the details screen for a synced variant, passing its Realm id under variantID.
        fun open(code: String) = Robolectric.buildActivity(ProductDetailsActivity::class.java,
            Intent(app, ProductDetailsActivity::class.java).putExtra("variantID", variant(code).id)).setup().get()
        fun total(a: Activity) = a.findViewById<TextView>(R.id.totalPrice).text.toString()

        // The meal toggle shows as checked only when its image was set from the orange checklist
        // drawable.
        fun mealChecked(a: Activity) = shadowOf(a.findViewById<ImageView>(R.id.makeItMealCheckList).drawable).createdFromResId == R.drawable.ic_checklist_orange
        val beef = open("BEEF-A")
        assertEquals("Rp 40.000", total(beef))
        assertFalse(mealChecked(beef))
        beef.findViewById<View>(R.id.makeItMealLayout).performClick()
        drawn()
        // Rp 55 000, the meal price, replaces the Rp 40 000 of the burger alone.
        assertEquals("Rp 55.000", total(beef))
        assertTrue(mealChecked(beef))
        val drinks = beef.findViewById<RecyclerView>(R.id.drinksRecyclerView)
        assertEquals(2, drinks.childCount)
        // The second drink of the meal, which ends in the line's modifiers as ICETEA.
        drinks.getChildAt(1).findViewById<View>(R.id.drinkLayout).performClick()
        val extras = beef.findViewById<RecyclerView>(R.id.extrasRecyclerView)
        assertEquals(listOf("Extra Cheese", "Rp. 5.000"), texts(extras))
        extras.getChildAt(0).findViewById<View>(R.id.addExtraIcon).performClick()
        beef.findViewById<ViewGroup>(R.id.editQty).findViewById<View>(R.id.plusIcon).performClick()
        // (55 000 meal + 5 000 extra cheese) x 2 = 120 000; the chosen drink adds nothing to the
        // meal price.
        assertEquals("Rp 120.000", total(beef))
        beef.findViewById<View>(R.id.addItem).performClick()
        val line = CartStore.items().single()
        // The cart line holds the meal variant BEEF-M, not the burger the screen was opened with.
        assertEquals("BEEF-M", line.variantRef!!.code)
        assertEquals(2, line.itemCount)
        // The drink and the extra are both kept as modifier counts on the one line.
        assertEquals(hashMapOf("ICETEA" to 1, "CHEESE" to 1), line.modifierMap)
        assertEquals(120000.0, line.totalPrice, 0.0)

        val box = open("BOX-R")
        box.findViewById<View>(R.id.upsizeLayout).performClick()
        // 45 000 for the box plus the 7 000 upsize is 52 000.
        assertEquals("Rp 52.000", total(box))
        assertEquals("Rp. 7.000", box.findViewById<TextView>(R.id.upsizePrice).text.toString())
        box.findViewById<View>(R.id.addItem).performClick()
        // The upsized line is the large box, and its drink modifier is the large soda.
        assertEquals(hashMapOf("SODA-L" to 1), CartStore.items().first { it.variantRef!!.code == "BOX-L" }.modifierMap)
    }

    /**
     * Builds the cart screen and waits until the backend has logged a preview request, the request
     * that prices the cart.
     */
    private fun cart(): CartConfirmationActivity {
        val activity = Robolectric.buildActivity(CartConfirmationActivity::class.java).setup().get()
        assertTrue(waitUntil { backend.log.any { it.endsWith("preview") } })
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits until the stand-in's preview shows this subtotal. */
    private fun previewed(activity: Activity, subtotal: String) =
        assertTrue(waitUntil { drawn(); text(activity, R.id.subtotalTextView) == subtotal })

    /** J27: the stand-in prices the cart; +/- change a line and re-preview; line and order notes are kept; continue opens the confirmation. */
    @Test
    fun cartPreviewsTheLinesAndContinuesToTheConfirmation() {
        syncMenu(Order.Type.TAKEOUT, "JKT01")
        CartStore.getOrCreateItem(variant("BEEF-A"), 1, hashMapOf("CHEESE" to 1))
        CartStore.getOrCreateItem(variant("FRIES-R"), 2, hashMapOf())
        // A promo code saved before the cart opens is sent with the preview.
        OrderPreferences.savePromoCode(app, "HEMAT10")
        val activity = cart()
        // 45 000 + 30 000 = 75 000; 10 % off is 7 500, leaving 67 500; 10 % of that is 6 750; 67
        // 500 + 6 750 + 2 000 = 76 250.
        previewed(activity, "75.000")
        // 45 000 + 2 x 15 000, less 10 %; PB1 10 % of the rest; take-away fee 2 000.
        assertEquals("Discount (HEMAT10)", text(activity, R.id.promotionNameTextView))
        assertEquals("-7.500", text(activity, R.id.discountValueTextView))
        assertEquals("6.750", text(activity, R.id.ppnTextView))
        assertEquals("2.000", text(activity, R.id.takeawayFeeTextView))
        assertEquals("Rp. 76.250", text(activity, R.id.grandTotalTextView))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first row's modifier shows as a count and the extra's name.
        assertEquals("1x Extra Cheese", list.getChildAt(0).findViewById<TextView>(R.id.extraTextView).text.toString())

        // Beef goes to 2: 90 000 + 30 000 = 120 000, and the cart is previewed again.
        list.getChildAt(0).findViewById<View>(R.id.plusIcon).performClick()
        previewed(activity, "120.000")
        // Fries go from 2 to 1: 90 000 + 15 000 = 105 000.
        list.getChildAt(1).findViewById<View>(R.id.minusIcon).performClick()
        previewed(activity, "105.000")
        list.getChildAt(0).findViewById<View>(R.id.addNoteIcon).performClick()
        list.getChildAt(0).findViewById<EditText>(R.id.notesEditText).setText("no onion")
        // The line note is written to the cart line as it is typed.
        assertEquals("no onion", CartStore.items().first { it.variantRef!!.code == "BEEF-A" }.notesText)
        activity.findViewById<EditText>(R.id.notesEditText).setText("please ring the bell")
        // The order note keeps its first 15 characters: the 20-character text is cut after the
        // second word's following "the".
        assertEquals("please ring the", CartStore.getNotes(app))
        // The counter shows the kept length against the 15-character limit.
        assertEquals("15/15", text(activity, R.id.notesLength))

        activity.findViewById<View>(R.id.continueButton).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, next.component!!.className)
        // The confirmation screen receives the store's name for store JKT01.
        assertEquals("Grand Indonesia", next.getStringExtra("outletName"))
    }

    /** The minimum-order block: a delivery cart below the minimum can't continue; reaching it opens the delivery location. */
    @Test
    fun deliveryCartBelowTheMinimumOrderCannotContinue() {
        // The cart reads the minimum from preferences, so the backend's value is copied there
        // first.
        PreferenceStore(app).putInt("min_transaction_value", backend.data.getInt("min_transaction_value"))
        syncMenu(Order.Type.DELIVERY, "reference")
        // 3 x 15 000 = 45 000, below the 50 000 minimum.
        CartStore.getOrCreateItem(variant("FRIES-R"), 3, hashMapOf())
        val activity = cart()
        previewed(activity, "45.000")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.minimumOrderInformationLayout).visibility)
        assertEquals("Belum memenuhi nilai order minimum (Rp 50.000)", text(activity, R.id.minimumOrderValueTextView))
        // Below the minimum, continue cannot be tapped.
        assertFalse(activity.findViewById<View>(R.id.continueButton).isClickable)
        assertEquals("10.000", text(activity, R.id.deliveryFeeTextView))
        assertEquals("Tambah Rp 55.000 untuk mendapatkan", text(activity, R.id.freeDeliveryDifferenceTextView))

        // A fourth portion: 4 x 15 000 = 60 000 reaches the minimum.
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.plusIcon).performClick()
        previewed(activity, "60.000")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.minimumOrderInformationLayout).visibility)
        assertTrue(activity.findViewById<View>(R.id.continueButton).isClickable)
        activity.findViewById<View>(R.id.continueButton).performClick()
        // For delivery, continue opens the delivery location screen rather than the confirmation.
        assertEquals(ChooseLocationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** J27 with the ordering server out of reach: the preview's error shows and continue can be tapped again. */
    @Test
    fun cartWhosePreviewFailsCanStillContinue() {
        syncMenu(Order.Type.TAKEOUT, "JKT01")
        CartStore.getOrCreateItem(variant("FRIES-R"), 1, hashMapOf())
        // Port 1 on the loopback address, where the ordering server cannot be reached, so the
        // preview fails.
        Server.omniUrl = "http://127.0.0.1:1/omni/"
        val activity = Robolectric.buildActivity(CartConfirmationActivity::class.java).setup().get()
        // The preview's error shows as a dialog whose text starts with this phrase.
        assertTrue(waitUntil { dialogTexts(activity).any { it.startsWith("Sorry, we had trouble") } })
        // After the failure, continue can still be tapped.
        assertTrue(activity.findViewById<View>(R.id.continueButton).isClickable)
    }
}
