/*
 * Drives the app's checkout journey under Robolectric, from choosing a delivery point through
 * address, confirmation, promo, payment, order detail, virtual account, the Order tab, history and
 * e-receipt, against the backend started by TestSupport. Every test starts from an empty default
 * Realm, no known places, a store clock fixed at 12:00 Jakarta time, a running backend and a
 * logged-in user. tearDown drains the main looper before it stops the backend and restores a
 * running clock. Shared helpers fill the cart through the real inventory sync and CartStore, place
 * orders through PaymentPresenter, and set the device's location through shadows. Tests then check
 * visible texts, started intents and how often the backend's request log shows a path.
 */
package burgerking.id.android.activities.orders

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.realm.CartItem
import app.data.realm.ProductVariant
import app.location.ChooseLocationPresenter
import app.util.AppConstants
import app.util.CartStore
import app.util.OrderPreferences
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.UserSessionHelper
import backend.Backend
import backend.markPaid
import backend.setDeliveryTask
import backend.storeClock
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.activities.PlaceAutoCompleteActivity
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.orders.payments.PaymentActivity
import burgerking.id.android.activities.orders.payments.PaymentPresenter
import burgerking.id.android.activities.orders.payments.VirtualAccountInstructionsActivity
import burgerking.id.android.activities.orders.payments.promos.PromoEntryActivity
import burgerking.id.android.core.Server
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.NotCoveredAreaDialog
import burgerking.id.android.dialogs.PaymentMethodDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Receipt
import burgerking.id.android.tabs.OrderIndexFragment
import burgerking.id.android.tabs.OrderListFragment
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Robolectric supplies the Android framework, so activities, fragments, the location manager, the
 * clipboard and the package manager are all shadowed in-process. Nothing in the class is shared
 * between tests except what setUp rebuilds.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutJobsTest {
    /**
     * The application context behind every helper: permissions, the location manager, preferences,
     * the cart and the clipboard are all reached through it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before each test and stopped in tearDown. Tests also use its request log
     * and its order-state setters.
     */
    private lateinit var backend: Backend
    /**
     * Used both for the fixed store clock and for the running clock put back in tearDown, so dates
     * are always computed in Jakarta time.
     */
    private val jakarta = ZoneId.of("Asia/Jakarta")
    /**
     * Used as the delivery point by placeOrder and openPayment, as the place the search result
     * points to, and as a point the location tests expect to be covered.
     */
    private val kemang = LatLng(-6.2607, 106.8137)

    @Before
    fun setUp() {
        // Deletes the default-config Realm so that cart lines, synced inventory, orders and
        // receipts from an earlier test are gone before this one starts.
        Realm.deleteRealm(RealmConfiguration.Builder().build())
        // Place suggestions only come from what a test adds itself, as the place search test does.
        Places.knownPlaces.clear()
        // Set before the backend starts. 12:00 falls inside the 10:00–22:00 hours that the Kelapa
        // Gading case reports, so orders can be placed unless a test moves the clock.
        atJakartaTime(12)
        // The backend must be up before logIn, which talks to it, and before any helper syncs
        // inventory or places orders.
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
    }

    @After
    fun tearDown() {
        // Answers still on their way land in this test, not in the next one.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        // Stopped only after the draining loop above, so late callbacks don't hit a closed backend
        // while this test still owns them.
        backend.stop()
        // Puts back a clock that advances, in Jakarta time, so a fixed hour never leaks past this
        // test.
        storeClock = Clock.system(jakarta)
    }

    private fun atJakartaTime(hour: Int, minute: Int = 0) {
        // Takes today's date in Jakarta, sets the given hour and minute, and freezes the clock
        // there. For example, atJakartaTime(23) yields today at 23:00 +07:00 and never moves
        // forward. Tests call it between orders (12 then 13) so the second order is strictly
        // newer.
        storeClock = Clock.fixed(LocalDate.now(jakarta).atTime(hour, minute).atZone(jakarta).toInstant(), jakarta)
    }

    /** A cart as the menu fills it: the store's inventory synced by the app, then each line through CartStore. */
    private fun fillCart(type: Order.Type, store: String, vararg lines: Pair<String, Int>) {
        // Set by the sync callback. waitUntil below polls it, because the sync answers
        // asynchronously.
        var synced = false
        // Product variants are only known after the store's inventory is synced, so this must
        // finish before any line is added below.
        OrderPreferences.syncInventoryForStore(app, type, store, object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() { synced = true }
            // A failed sync fails the test right away with the backend's error body instead of
            // timing out.
            override fun onError(error: ANError?) = fail(error?.errorBody)
        })
        assertTrue(waitUntil { synced })
        // findByCode!! throws if the code isn't in the synced inventory of that store. Each pair
        // adds one cart line with its quantity and no options (empty map).
        for ((code, quantity) in lines) CartStore.getOrCreateItem(ProductVariant.findByCode(code)!!, quantity, HashMap())
    }

    /** An order placed by the app's payment presenter, as the payment screen places it. */
    private fun placeOrder(type: Order.Type, store: String, method: Order.PaymentMethod, vararg lines: Pair<String, Int>, promo: String = ""): Order {
        // Fills the cart first, because the presenter builds the order from CartStore's current
        // lines.
        fillCart(type, store, *lines)
        var placed: Order? = null
        // The presenter answers on this view. A created order is captured, and an error fails the
        // test with its body.
        val view = object : PaymentPresenter.PaymentView {
            override fun onOrderCreated(order: Order) { placed = order }
            override fun onError(anError: ANError) = fail(anError.errorBody)
        }
        // Only delivery orders carry a map point. Dine-in and takeaway pass null and rely on the
        // store code.
        val location = if (type == Order.Type.DELIVERY) kemang else null
        // Sends a fixed address, notes and tender text for every order. The payment method goes in
        // as the first element of its value pair, and the promo is empty unless given.
        PaymentPresenter(app, view, type).placeOrder(location, "Jl. Kemang Raya No. 10", "Pagar hitam", "150.000", promo, method.value.first, store, 1)
        assertTrue(waitUntil { placed != null })
        // The non-null assertion is proven by the waitUntil check just above.
        return placed!!
    }

    private fun locateAt(point: LatLng) {
        // Grants both location permissions before the fix is set. The permission test denies them
        // again afterwards to keep the fix unreadable.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current wall time so it reads as a fresh last-known location
        // for the GPS provider.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = point.latitude; longitude = point.longitude; time = System.currentTimeMillis()
        })
    }

    /** The texts the user sees under a view. */
    private fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so a hidden parent removes its whole subtree. A hidden
        // view adds nothing even if it holds text.
        !view.isShown -> emptyList()
        // Buttons and EditTexts are TextViews too, so their labels and typed text are included.
        // Children of a TextView are never visited.
        view is TextView -> listOf(view.text.toString())
        // Children are read in index order, depth first, so the list follows the layout's order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Joining with newlines lets a test assert that two texts appear next to each other, as in
     * "Jl. Kemang Raya No. 12\nPagar hitam".
     */
    private fun screen(activity: Activity) = texts(activity.window.decorView).joinToString("\n")

    /**
     * Only the rows the RecyclerView has laid out as children, not every adapter item. Tests wait
     * on childCount before indexing.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** A tap on the view that shows this text. */
    private fun tap(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals the given text exactly.
        // Visibility isn't checked, so a hidden view with the same text can be found first.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Fails with the missing text in the message instead of a bare null-pointer error.
        assertNotNull("no view shows '$text'", find(root))
        find(root)!!.performClick()
    }

    /**
     * Resolves the string resource through the activity, so the label matches the one the screen
     * showed.
     */
    private fun tap(activity: Activity, textId: Int) = tap(activity.window.decorView, activity.getString(textId))

    private fun type(field: EditText, text: String) {
        field.setText(text)
        // Runs the work the text change posted to the main looper, such as formatting watchers.
        // Delayed work such as debounces needs waitRunning instead.
        ShadowLooper.idleMainLooper()
    }

    /** The message of the app's confirmation dialog on the screen, if one shows. */
    private fun dialogMessage(activity: FragmentActivity): String? {
        // Idles first so pending fragment transactions commit before the fragment list is read.
        ShadowLooper.idleMainLooper()
        // The newest ConfirmationDialog wins. Null comes back when none is attached or its binding
        // is gone.
        return activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().lastOrNull()
            ?.binding?.descriptionTextView?.text?.toString()
    }

    private inline fun <reified T : DialogFragment> FragmentActivity.dialog(): T? {
        // Same idling as dialogMessage, so a dialog shown by a click just before is already
        // attached.
        ShadowLooper.idleMainLooper()
        return supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()
    }

    /** The screen started for a result (it is also the next started one). */
    private fun startedForResult(activity: Activity) = shadowOf(activity).nextStartedActivityForResult.also { shadowOf(activity).nextStartedActivity }

    private fun nextStarted(activity: Activity): Intent? {
        // The result of the wait isn't asserted: when no screen starts in time, this returns null
        // and the caller's !! fails there.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Matches on the path's ending, so "v2/orders/preview" and "deliveries/preview" are counted
     * apart. Counts are cumulative over the test, so tests compare against a count taken earlier.
     */
    private fun count(path: String) = backend.log.count { it.endsWith(path) }

    /** Lets the main looper's clock run (debounces, polls). */
    private fun waitRunning(condition: () -> Boolean) = waitUntil { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); condition() }

    /** J28: the pin starts at the device fix; a place found by its name (4+ letters) moves it; a covered point goes on to J29. */
    @Test
    fun chooseLocationFindsAPlaceAndACoveredPointOpensTheAddressStep() {
        // A delivery cart at the reference store has to exist before the location screen opens.
        fillCart(Order.Type.DELIVERY, "reference", "BEEF-M" to 1)
        // The fix is deliberately not kemang, so the camera reaching kemang later proves the
        // search result moved it.
        locateAt(LatLng(-6.1951, 106.8206))
        val activity = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup().get()
        assertTrue(waitUntil { activity.googleMap.cameraPosition.target == LatLng(-6.1951, 106.8206) })

        // The only place the autocomplete can suggest, placed at kemang.
        Places.knownPlaces.add(Place.builder().setId("kv").setName("Kemang Village").setAddress("Jl. Pangeran Antasari No. 36, Jakarta Selatan")
            .setLatLng(kemang).build())
        tap(activity, R.string.search_place)
        // The search screen is started for a result. Its intent, request code included, is reused
        // to build the search activity and to hand the result back.
        val search = startedForResult(activity)
        val places = Robolectric.buildActivity(PlaceAutoCompleteActivity::class.java, search.intent).setup().get()
        val suggestions = places.findViewById<RecyclerView>(R.id.recyclerView)
        // Three letters must not start a search, so the suggestion list stays hidden.
        type(places.findViewById(R.id.placeEditText), "Kem")
        assertFalse(suggestions.isShown)
        type(places.findViewById(R.id.placeEditText), "Kemang")
        assertTrue(waitUntil { suggestions.childCount == 1 })
        // Taps the row's item layout, the clickable part of the suggestion row, not the row
        // itself.
        rows(suggestions)[0].findViewById<View>(R.id.itemLayout).performClick()
        assertTrue(waitUntil { places.isFinishing })
        // Activities built separately don't pass results to each other, so the search screen's
        // result code and intent are delivered to the location screen by hand.
        shadowOf(activity).receiveResult(search.intent, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        assertEquals(kemang, activity.googleMap.cameraPosition.target)

        // The device's geocoder names the point: the online geocoding service is never asked.
        val geocoder = ChooseLocationPresenter::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(activity.presenter)
        // Every reverse lookup now returns this one address line.
        shadowOf(geocoder as Geocoder).setFromLocation(listOf(Address(Locale("id")).apply { setAddressLine(0, "Jl. Kemang Raya No. 10") }))
        // Lets the presenter's lookup result reach the screen before confirm is pressed.
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.confirmButton).performClick()
        val next = nextStarted(activity)!!
        assertEquals(DeliveryAddressActivity::class.java.name, next.component!!.className)
        // The outlet name doesn't come from the geocoded line, which is checked separately below.
        assertEquals("Kemang Raya", next.getStringExtra("outletName"))
        assertEquals("Jl. Kemang Raya No. 10", next.getStringExtra("address"))
        assertEquals(kemang.latitude, next.getDoubleExtra("latitude", 0.0), 1e-9)

        // After a delivery, the pin starts where the last order went.
        UserSessionHelper.saveLastOrderLocation(app, "Jl. Kemang Raya No. 10", "Pagar hitam", kemang)
        val again = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup().get()
        assertTrue(waitUntil { again.googleMap.cameraPosition.target == kemang })
        // The saved address is shown as soon as the screen opens, without a new geocode.
        assertEquals("Jl. Kemang Raya No. 10", again.findViewById<TextView>(R.id.addressTextView).text.toString())
    }

    /** J28's checks: outside Indonesia (no request), outside every delivery area, and outside the covering store's hours. */
    @Test
    fun confirmingAnUncoveredPointShowsTheNotCoveredDialog() {
        fillCart(Order.Type.DELIVERY, "reference", "BEEF-M" to 1)
        locateAt(kemang)
        val activity = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup().get()
        assertTrue(waitUntil { activity.googleMap.cameraPosition.target == kemang })
        // Dismisses any earlier dialog first, so the dialog found afterwards is the one this
        // confirm produced. Then it moves the camera, idles so the move is seen, and confirms.
        fun confirmAt(point: LatLng): NotCoveredAreaDialog {
            activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismiss() }
            activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(point))
            ShadowLooper.idleMainLooper()
            activity.findViewById<View>(R.id.confirmButton).performClick()
            assertTrue(waitUntil { activity.dialog<NotCoveredAreaDialog>()?.view != null })
            return activity.dialog<NotCoveredAreaDialog>()!!
        }

        val sydney = confirmAt(LatLng(-33.87, 151.21))
        // The point outside Indonesia is rejected on the device: no coverage preview was
        // requested.
        assertEquals(0, count("deliveries/preview"))
        // The GoFood option is offered only in this case. The hours case below hides it.
        assertTrue(sydney.requireView().findViewById<View>(R.id.gofoodButton).isShown)

        val bandung = confirmAt(LatLng(-6.9147, 107.6098))
        // A point inside Indonesia costs exactly one preview request, and here the answer is no
        // coverage.
        assertEquals(1, count("deliveries/preview"))
        assertTrue(texts(bandung.requireView()).any { it.startsWith("Sorry, we don't currently deliver") })

        // 23:00 is past the 22:00 closing in the message below, so a covered point is still
        // refused for hours.
        atJakartaTime(23)
        val kelapaGading = confirmAt(LatLng(-6.1577, 106.9056))
        assertTrue(texts(kelapaGading.requireView()).contains("Kelapa Gading delivers between 10:00 and 22:00."))
        assertFalse(kelapaGading.requireView().findViewById<View>(R.id.gofoodButton).isShown)
        // None of the three confirmations opened the address step.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** J28 on a first run: the device's fix is read only once the location permission is granted. */
    @Test
    fun chooseLocationReadsTheFixOnlyOnceAllowed() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locateAt(kemang)
        // The fix exists but must not be read while the permissions are denied.
        shadowOf(app).denyPermissions(*location)
        val activity = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // With no readable fix, the camera stays at its default target of 0,0.
        assertEquals(LatLng(0.0, 0.0), activity.googleMap.cameraPosition.target)
        shadowOf(app).grantPermissions(*location)
        // Robolectric shows no permission prompt, so the activity's callback is called directly
        // with both permissions granted.
        activity.onRequestPermissionsResult(1, location, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(waitUntil { activity.googleMap.cameraPosition.target == kemang })
    }

    /** With the ordering server out of reach (no answer body): J28's coverage check and J31's promo search show the general error. */
    @Test
    fun coverageAndPromoSearchOutOfReachShowTheGeneralError() {
        // The expected general error text, matched exactly against the confirmation dialog.
        val general = "Sorry, we had trouble to processing your request, please try again later."
        fillCart(Order.Type.DELIVERY, "reference", "BEEF-M" to 1)
        locateAt(kemang)
        val activity = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup().get()
        assertTrue(waitUntil { activity.googleMap.cameraPosition.target == kemang })
        // Both screens are set up before the server URL changes, so their first loads still reach
        // the backend.
        val promo = Robolectric.buildActivity(PromoEntryActivity::class.java,
            Intent(app, PromoEntryActivity::class.java).putExtra("jsonData", "{}")).setup().get()
        // Points the ordering server's base URL at a loopback port where the connection fails, so
        // later requests end with no answer body.
        Server.omniUrl = "http://127.0.0.1:1/omni/"

        activity.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(waitUntil { dialogMessage(activity) == general })
        type(promo.findViewById(R.id.promoCodeEditText), "HEMAT10")
        // Waits out the typing debounce in real time before the looper is driven forward.
        Thread.sleep(350)
        assertTrue(waitRunning { dialogMessage(promo) == general })
    }

    /** J28: the not-covered dialog rebuilt by the system (e.g. a rotation) keeps the store's hours message. */
    @Test
    fun notCoveredDialogRecreatedKeepsItsMessage() {
        fillCart(Order.Type.DELIVERY, "reference", "BEEF-M" to 1)
        // A fix at the point the hours message names as Kelapa Gading, with the clock set past
        // closing below.
        locateAt(LatLng(-6.1577, 106.9056))
        atJakartaTime(23)
        val controller = Robolectric.buildActivity(ChooseLocationActivity::class.java).setup()
        assertTrue(waitUntil { controller.get().googleMap.cameraPosition.target == LatLng(-6.1577, 106.9056) })
        controller.get().findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(waitUntil { controller.get().dialog<NotCoveredAreaDialog>()?.view != null })
        // recreate rebuilds the activity and its fragments from saved state. The dialog found
        // afterwards is the restored one, which must still show the hours text and no GoFood
        // button.
        val dialog = controller.recreate().get().dialog<NotCoveredAreaDialog>()!!.requireView()
        assertTrue(texts(dialog).contains("Kelapa Gading delivers between 10:00 and 22:00."))
        assertFalse(dialog.findViewById<View>(R.id.gofoodButton).isShown)
    }

    /** J29: the address is required; then J30 gets the location, address, notes and outlet. */
    @Test
    fun deliveryAddressIsRequiredThenOpensTheConfirmation() {
        // The saved notes should prefill the notes field, as asserted below.
        UserSessionHelper.saveLastOrderLocation(app, "Jl. Kemang Raya No. 10", "Pagar hitam", kemang)
        // An empty address extra leaves the address field blank, which the first continue must
        // refuse.
        val intent = Intent(app, DeliveryAddressActivity::class.java).putExtra("latitude", kemang.latitude)
            .putExtra("longitude", kemang.longitude).putExtra("outletName", "Kemang Raya").putExtra("address", "")
        val activity = Robolectric.buildActivity(DeliveryAddressActivity::class.java, intent).setup().get()
        assertTrue(screen(activity).contains("Kemang Raya"))
        assertEquals("Pagar hitam", activity.findViewById<EditText>(R.id.orderNotesEditText).text.toString())

        tap(activity, R.string.continue_label)
        assertEquals("Mohon lengkapi alamat Anda.", dialogMessage(activity))
        // The refusal started no screen.
        assertNull(shadowOf(activity).nextStartedActivity)

        type(activity.findViewById(R.id.addressEditText), "Jl. Kemang Raya No. 12")
        tap(activity, R.string.continue_label)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, next.component!!.className)
        // The map point is passed on as a LatLng parcelable, rebuilt from the latitude and
        // longitude extras.
        assertEquals(kemang, next.getParcelableExtra<LatLng>("location"))
        assertEquals("Jl. Kemang Raya No. 12", next.getStringExtra("address"))
        assertEquals("Pagar hitam", next.getStringExtra("deliveryNotes"))
        assertEquals("Kemang Raya", next.getStringExtra("outletName"))
    }

    /** J30: a delivery confirmation shows its pin and prices; dine-in previews again on a switch to takeaway, then J32. */
    @Test
    fun orderConfirmationPreviewsEachChangeThenGoesToPayment() {
        fillCart(Order.Type.DELIVERY, "reference", "BEEF-M" to 1)
        val delivery = Intent(app, OrderConfirmationActivity::class.java).putExtra("location", kemang)
            .putExtra("address", "Jl. Kemang Raya No. 12").putExtra("deliveryNotes", "Pagar hitam").putExtra("outletName", "Kemang Raya")
        // The delivery form of the confirmation, built from the extras the address step sends.
        val toDoor = Robolectric.buildActivity(OrderConfirmationActivity::class.java, delivery).setup().get()
        assertTrue(waitUntil { toDoor.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 72.500" })
        // The map shows one marker, at the delivery point.
        assertEquals(kemang, toDoor.map.markers.single().position)
        assertTrue(screen(toDoor).contains("Jl. Kemang Raya No. 12\nPagar hitam"))
        assertEquals("10.000", toDoor.findViewById<TextView>(R.id.deliveryFeeTextView).text.toString())

        // The dine-in case needs its own cart from another store, so the delivery lines are
        // removed first.
        CartStore.clearCart(app)
        fillCart(Order.Type.DINEIN, "JKT01", "BEEF-A" to 2)
        // No extras: the confirmation is not for a delivery.
        val activity = Robolectric.buildActivity(OrderConfirmationActivity::class.java).setup().get()
        assertTrue(waitUntil { activity.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 88.000" })
        assertFalse(activity.findViewById<View>(R.id.takeawayFeeLayout).isShown)
        // Taken before the switch, so the next check proves that the switch caused exactly one new
        // preview.
        val previews = count("v2/orders/preview")
        activity.findViewById<View>(R.id.takeAwayButton).performClick()
        // 88.000 plus the 2.000 takeaway fee shown below gives 90.000.
        assertTrue(waitUntil { activity.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 90.000" })
        assertEquals(previews + 1, count("v2/orders/preview"))
        assertEquals("2.000", activity.findViewById<TextView>(R.id.takeawayFeeTextView).text.toString())

        activity.findViewById<View>(R.id.continueButton).performClick()
        // PaymentActivity keeps the store and order data in static fields, read here after the
        // start.
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("JKT01", PaymentActivity.store)
        // The switch to takeaway reached the payment data. The two BEEF-A units form one item
        // line.
        assertEquals(Order.Type.TAKEOUT.value, PaymentActivity.data.getInt("type"))
        assertEquals(1, PaymentActivity.data.getJSONArray("items").length())
    }

    /** J30 + J31: the promo's result comes back under the request code the screen checks; a total of 0 is placed unpaid. */
    @Test
    fun aZeroTotalAfterAVoucherPlacesTheOrderWithoutPayment() {
        fillCart(Order.Type.DINEIN, "JKT01", "CHEESE-A" to 1)
        val activity = Robolectric.buildActivity(OrderConfirmationActivity::class.java).setup().get()
        assertTrue(waitUntil { activity.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 22.000" })
        activity.findViewById<View>(R.id.addPromoLayout).performClick()
        // The promo screen is opened for a result, and its intent is used to return a result by
        // hand below.
        val promo = startedForResult(activity)
        assertEquals(PromoEntryActivity::class.java.name, promo.intent.component!!.className)
        // Returns what the promo screen would return for the STAMP voucher. The confirmation
        // previews again with it.
        shadowOf(activity).receiveResult(promo.intent, Activity.RESULT_OK,
            Intent().putExtra("promotionCode", "STAMP-7Q2MXA").putExtra("promotionName", "Diskon Rp 20.000"))
        assertTrue(waitUntil { activity.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 0" })
        assertTrue(activity.findViewById<View>(R.id.promoAppliedLayout).isShown)

        activity.findViewById<View>(R.id.continueButton).performClick()
        // With a zero total the order goes straight to MainActivity, with no payment screen in
        // between.
        val main = nextStarted(activity)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The extra's key keeps its spelling "sucessfulOrderID". Order id 0 would find nothing and
        // fail the !!.
        val order = Order.REPOSITORY.findOrderById(main.getIntExtra("sucessfulOrderID", 0))!!
        assertEquals(Order.PaymentMethod.NOT_REQUIRED.value.first, order.paymentMethod)
        assertEquals("STAMP-7Q2MXA", order.promotionCode)
        assertEquals(0, CartStore.items().size)
        // The payment screen's store-settings request was never made.
        assertEquals(0, count("payments/store-settings"))
    }

    /** J31: codes are looked up as typed; an unknown code shows the no-promo note; a found one or a listed voucher returns its preview. */
    @Test
    fun promoEntryFindsCodesAndAppliesCodesOrListedVouchers() {
        fillCart(Order.Type.DINEIN, "JKT01", "BEEF-A" to 2)
        val confirmation = Robolectric.buildActivity(OrderConfirmationActivity::class.java).setup().get()
        assertTrue(waitUntil { confirmation.findViewById<TextView>(R.id.totalPaymentTextView).text.toString() == "Rp. 88.000" })
        confirmation.findViewById<View>(R.id.addPromoLayout).performClick()
        val request = startedForResult(confirmation)
        // The request code must equal the one the confirmation checks in its result handling, or
        // the promo would be ignored.
        assertEquals(AppConstants.promoRequestCode, request.requestCode)

        val promo = Robolectric.buildActivity(PromoEntryActivity::class.java, request.intent).setup().get()
        val field = promo.findViewById<EditText>(R.id.promoCodeEditText)
        // The search waits for a 300 ms pause in typing.
        type(field, "SALAH1")
        Thread.sleep(350)
        // waitRunning moves the looper past the debounce so the lookup runs and its answer is
        // shown.
        assertTrue(waitRunning { promo.findViewById<View>(R.id.placeholder).isShown })
        assertTrue(screen(promo).contains(promo.getString(R.string.no_promo)))
        assertFalse(promo.findViewById<View>(R.id.validPromoLayout).isShown)

        // Typed in lower case but returned below as "HEMAT10", so the lookup doesn't depend on
        // letter case.
        type(field, "hemat10")
        Thread.sleep(350)
        assertTrue(waitRunning { promo.findViewById<View>(R.id.validPromoLayout).isShown })
        assertEquals("Hemat 10 Persen", promo.findViewById<TextView>(R.id.promoNameTextView).text.toString())
        assertEquals("31 Dec 2099", promo.findViewById<TextView>(R.id.endDateTextView).text.toString())
        tap(promo, R.string.use)
        assertTrue(waitUntil { promo.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(promo).resultCode)
        assertEquals("HEMAT10", shadowOf(promo).resultIntent.getStringExtra("promotionCode"))
        // 88.000 less 10 percent (8.800) gives the 79.200 preview total.
        assertEquals(79200.0, shadowOf(promo).resultIntent.getDoubleExtra("grandTotal", 0.0), 0.0)

        // A second promo screen from the same request, this time for the listed vouchers instead
        // of a typed code.
        val listed = Robolectric.buildActivity(PromoEntryActivity::class.java, request.intent).setup().get()
        val coupons = listed.findViewById<RecyclerView>(R.id.recyclerView)
        // Under the header, the user's valid vouchers come first (here the STAMP voucher), then the rewards.
        assertTrue(waitUntil { count("crm/rewards") >= 3 && rows(coupons).size > 2 })
        // The voucher row's only visible text is its end date, here formatted with the Indonesian
        // month.
        assertEquals(listOf("31 Des 2099"), texts(rows(coupons)[1]))
        rows(coupons)[1].performClick()
        assertTrue(waitUntil { listed.isFinishing })
        assertEquals("STAMP-7Q2MXA", shadowOf(listed).resultIntent.getStringExtra("promotionCode"))
        assertEquals("Diskon Rp 20.000", shadowOf(listed).resultIntent.getStringExtra("promotionName"))
        // 88.000 less the 20.000 voucher gives 66.000.
        assertEquals(66000.0, shadowOf(listed).resultIntent.getDoubleExtra("grandTotal", 0.0), 0.0)
    }

    private fun openPayment(type: Order.Type, store: String, vararg lines: Pair<String, Int>): PaymentActivity {
        fillCart(type, store, *lines)
        // The same order data the confirmation hands to the payment screen. Delivery adds the map
        // point, while other types name the store.
        val json = org.json.JSONObject().put("merchant", 1).put("items", CartStore.toJsonArray()).put("type", type.value)
        if (type == Order.Type.DELIVERY) json.put("latitude", kemang.latitude).put("longitude", kemang.longitude) else json.put("store", store)
        // A blank activity stands in as the caller, so start() can be used and its started intent
        // captured.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PaymentActivity.start(caller, json, if (type == Order.Type.DELIVERY) kemang else null, "Jl. Kemang Raya No. 12", "Pagar hitam", store, "")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // The screen is ready once the store's payment methods have loaded into the list.
        assertTrue(waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 })
        return activity
    }

    /** J32: the store's methods show, cash on delivery with a tender places the order, clears the cart and opens the Order tab with its detail. */
    @Test
    fun paymentPlacesACashOnDeliveryOrderAndOpensItOnTheOrderTab() {
        val activity = openPayment(Order.Type.DELIVERY, "JKT02", "BEEF-M" to 2)
        assertEquals("Rp. 123.000", activity.findViewById<TextView>(R.id.amountToPayTextView).text.toString())
        val methods = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Six method rows are laid out, but only one shows any text.
        assertEquals(6, methods.childCount)
        assertEquals(listOf("Cash on Delivery"), texts(methods))
        // The first method is checked by default, which is why the tender field shows.
        assertTrue(rows(methods)[0].findViewById<View>(R.id.checklistImage).isShown)
        val tender = activity.findViewById<EditText>(R.id.tenderEditText)
        assertTrue(tender.isShown)
        type(tender, "150000")
        // The typed tender is regrouped with dots as thousands separators.
        assertEquals("150.000", tender.text.toString())

        tap(activity, R.string.place_order)
        val main = nextStarted(activity)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val order = Order.REPOSITORY.findOrderById(main.getIntExtra("sucessfulOrderID", 0))!!
        // The typed tender is stored on the order as a number, not as formatted text.
        assertEquals(150000.0, order.expectedTenderAmount!!, 0.0)
        assertEquals("Kemang Raya", order.storeName)
        assertEquals(0, CartStore.items().size)
        // Placing a delivery saves its address as the last order location, which the location
        // screen then starts from.
        assertEquals("Jl. Kemang Raya No. 12", UserSessionHelper.getLastOrderLocation(app)!!.getString("address"))

        // The intent MainActivity was started with opens the Order tab and then the new order's
        // detail.
        val tab = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertEquals(R.id.navigation_order, tab.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        val detail = nextStarted(tab)!!
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(order.id, detail.getIntExtra("orderID", 0))
        assertTrue(detail.getBooleanExtra("requestForReview", false))
        val shown = Robolectric.buildActivity(OrderDetailActivity::class.java, detail).setup().get()
        // The change line is 150.000 minus 123.000, which is 27.000.
        assertTrue(screen(shown).contains("Tunai: Rp. 123.000\nCash: Rp. 150.000, change: Rp. 27.000"))
    }

    /** J32's rules: cash on delivery needs a tender, GoPay needs its app, BCA VA needs 70 000 at least; none of them places an order. */
    @Test
    fun paymentRulesStopTheOrderUntilMet() {
        val delivery = openPayment(Order.Type.DELIVERY, "JKT02", "BEEF-M" to 1)
        val tender = delivery.findViewById<EditText>(R.id.tenderEditText)
        // An empty tender must stop placing with a field error.
        type(tender, "")
        tap(delivery, R.string.place_order)
        assertEquals("This field is required", tender.error?.toString())
        // The next case uses another store, so the delivery cart is cleared first.
        CartStore.clearCart(app)

        val dineIn = openPayment(Order.Type.DINEIN, "JKT03", "FRIES-R" to 1)
        assertEquals("Rp. 16.500", dineIn.findViewById<TextView>(R.id.amountToPayTextView).text.toString())
        val methods = dineIn.findViewById<RecyclerView>(R.id.recyclerView)
        // JKT03 takes no cash and no DANA: OVO, GoPay, BCA VA, Mandiri VA.
        assertEquals(4, methods.childCount)
        // Dine-in shows no tender field, since cash isn't offered.
        assertFalse(dineIn.findViewById<View>(R.id.expectedTenderAmountLayout).isShown)
        // Row 1 is GoPay. The Gojek app isn't installed, so placing is refused with a dialog.
        rows(methods)[1].findViewById<View>(R.id.frameLayout).performClick()
        tap(dineIn, R.string.place_order)
        assertEquals("Anda harus menginstal Gojek di ponsel Anda untuk menggunakan metode pembayaran ini.", dialogMessage(dineIn))
        rows(methods)[2].findViewById<View>(R.id.frameLayout).performClick()
        // Choosing BCA VA shows its minimum note. The 16.500 total is below 70.000, so placing is
        // refused.
        assertTrue(dineIn.findViewById<View>(R.id.bcaMinOrderTextView).isShown)
        tap(dineIn, R.string.place_order)
        assertEquals("Minimum payment with BCA VA is Rp 70.000", dialogMessage(dineIn))
        ShadowLooper.idleMainLooper()
        // None of the refusals reached either order endpoint.
        assertEquals(0, count("orders/add") + count("deliveries/add"))
    }

    /** J33: a delivery's items, totals and status, its driver, and a new driver asked for after the task was cancelled. */
    @Test
    fun orderDetailShowsTheOrderAndTracksItsDelivery() {
        val order = placeOrder(Order.Type.DELIVERY, "JKT02", Order.PaymentMethod.CASH, "BEEF-M" to 1, "FRIES-R" to 1)
        // Gives the backend's delivery task for this order a status and a driver's name and phone,
        // which the detail screen should show.
        backend.setDeliveryTask(order.id, 3, "Agus", "0812-1111-2222")
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("orderID", order.id)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        assertTrue(waitUntil { activity.findViewById<View>(R.id.trackingLayout).isShown })
        val shown = screen(activity)
        for (text in listOf("Order JKT02-1001", "Waiting For Confirmation", "Delivery - Kemang Raya", "BEEF BURGER MEAL", "FRENCH FRIES",
                "Subtotal: Rp. 70.000", "Tax: Rp. 7.000", "Total: Rp. 89.000", "Agus", "0812-1111-2222")) {
            assertTrue("$text in $shown", shown.contains(text))
        }
        // A cash order shows no payment section.
        assertFalse(activity.findViewById<View>(R.id.paymentLayout).isShown)

        // Changes the task's status. After a refresh the screen must offer the retry link.
        backend.setDeliveryTask(order.id, 4)
        activity.refresh()
        assertTrue(waitUntil { activity.findViewById<View>(R.id.retryDeliveryTextView).isShown })
        activity.findViewById<View>(R.id.retryDeliveryTextView).performClick()
        // One retry request is made and the link hides afterwards. The stored task status becomes
        // searching for a driver.
        assertTrue(waitUntil { count("delivery-tasks/retry") == 1 && !activity.findViewById<View>(R.id.retryDeliveryTextView).isShown })
        assertEquals(Order.DeliveryTaskStatus.SEARCHING_FOR_DRIVER, Order.REPOSITORY.findOrderById(order.id)!!.getDeliveryTaskStatus())
    }

    /** J33: a new OVO order asks OVO at once and polls until the payment (the test's) arrives. */
    @Test
    fun orderDetailPaysWithOvoAndPollsTheStatus() {
        val order = placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.OVO, "BEEF-M" to 1)
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("orderID", order.id)
            .putExtra("successCreateOrder", true).putExtra("paymentMethod", order.paymentMethod)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Please complete the payment in your OVO app" })
        // waitRunning lets the poll timer fire at least twice before the payment arrives.
        assertTrue(waitRunning { count("payments/ovo/get-status") >= 2 })
        assertTrue(screen(activity).contains("Pending Payment"))
        assertTrue(activity.findViewById<View>(R.id.paymentLayout).isShown)

        // Marks the order paid on the backend. The next poll must pick it up and hide the payment
        // section.
        backend.markPaid(order.id)
        assertTrue(waitRunning { !activity.findViewById<View>(R.id.paymentLayout).isShown })
        assertEquals(Order.PaymentStatus.PAID, Order.REPOSITORY.findOrderById(order.id)!!.getPaymentStatus())
        assertFalse(screen(activity).contains("Pending Payment"))
        // OVO's answer stored the order again: over the same row.
        assertEquals(1, Realm.getDefaultInstance().where(Order::class.java).findAll().size)
    }

    /** J33: the method picked again from the store's list: DANA opens its checkout page, GoPay stays pending, a VA shows J34. */
    @Test
    fun orderDetailPaysWithDanaGopayOrAVirtualAccount() {
        val order = placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.DANA, "BEEF-M" to 2)
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("orderID", order.id)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        // The total shows with the payment method's name. Paying by DANA opens a web checkout.
        assertTrue(screen(activity).contains("Dana: Rp. 121.000"))
        activity.findViewById<View>(R.id.payTextView).performClick()
        val page = nextStarted(activity)!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getBooleanExtra("payWithDana", false))
        // The checkout URL carries the order number.
        assertTrue(page.getStringExtra("url")!!.endsWith("payments/dana/checkout?number=JKT01-1001"))

        // Opens the method sheet, waits for its six rows, taps one and idles so the choice reaches
        // the screen.
        fun pick(position: Int) {
            tap(activity, R.string.change_payment)
            assertTrue(waitUntil { activity.dialog<PaymentMethodDialog>()?.dialog?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 6 })
            val list = activity.dialog<PaymentMethodDialog>()!!.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
            rows(list)[position].findViewById<View>(R.id.frameLayout).performClick()
            ShadowLooper.idleMainLooper()
        }
        // The store's list: cash, DANA, OVO, GoPay, BCA VA, Mandiri VA.
        pick(3)
        assertTrue(screen(activity).contains("Go-Pay: Rp. 121.000"))
        // Installs a package under Gojek's name, so the GoPay check passes this time.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.gojek.app"; applicationInfo = ApplicationInfo().apply { packageName = "com.gojek.app"; enabled = true }
        })
        activity.findViewById<View>(R.id.payTextView).performClick()
        // With GoPay the order stays pending, which the dialog and the status text show.
        assertTrue(dialogMessage(activity)!!.contains("pending"))
        assertTrue(screen(activity).contains("Pending Payment"))

        // Position 4 is BCA VA, which opens the VA instructions for this order.
        pick(4)
        activity.findViewById<View>(R.id.payTextView).performClick()
        val va = nextStarted(activity)!!
        assertEquals(VirtualAccountInstructionsActivity::class.java.name, va.component!!.className)
        assertEquals(order.id, va.getIntExtra("orderID", 0))
    }

    /** J33: the payment sheet rebuilt by the system (e.g. a rotation) closes, and change payment opens one that still sets the method. */
    @Test
    fun paymentSheetRecreatedClosesAndChangePaymentStillSetsTheMethod() {
        val order = placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.DANA, "BEEF-M" to 2)
        val controller = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderID", order.id)).setup()
        tap(controller.get(), R.string.change_payment)
        assertTrue(waitUntil { controller.get().dialog<PaymentMethodDialog>()?.dialog?.isShowing == true })
        // After recreate, the old sheet must not come back.
        val activity = controller.recreate().get()
        assertNull(activity.dialog<PaymentMethodDialog>())
        tap(activity, R.string.change_payment)
        assertTrue(waitUntil { activity.dialog<PaymentMethodDialog>()?.dialog?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 6 })
        // Row 3 of the new sheet is GoPay. Picking it must still change the shown method.
        rows(activity.dialog<PaymentMethodDialog>()!!.dialog!!.findViewById(R.id.recyclerView))[3].findViewById<View>(R.id.frameLayout).performClick()
        assertTrue(screen(activity).contains("Go-Pay: Rp. 121.000"))
    }

    /** J34: the VA number, total, expiry and the bank's steps; copy puts the number on the clipboard. */
    @Test
    fun virtualAccountInstructionsShowAndCopyTheNumber() {
        val order = placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.BCA_VIRTUAL, "BEEF-M" to 2)
        val intent = Intent(app, VirtualAccountInstructionsActivity::class.java).putExtra("orderID", order.id)
        val activity = Robolectric.buildActivity(VirtualAccountInstructionsActivity::class.java, intent).setup().get()
        val shown = screen(activity)
        // The expiry is one day (86400 s) after the fixed store clock, formatted with the device's
        // default locale.
        val expiry = java.text.SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(java.util.Date.from(storeClock.instant().plusSeconds(86400)))
        for (text in listOf("BCA VIRTUAL ACCOUNT", "3935800001001", "Rp. 121.000", "Valid until $expiry",
                "Masukkan nomor Virtual Account 3935800001001 dan pilih Send")) {
            assertTrue("$text in $shown", shown.contains(text))
        }
        tap(activity, R.string.copy_code)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the plain VA number as the clipboard's first item.
        assertEquals("3935800001001", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /** J35: the Order tab syncs the user's orders and receipts: Deliveries lists the orders, In Store the receipts of paid store orders. */
    @Test
    fun orderTabListsOrdersAndInStoreReceipts() {
        placeOrder(Order.Type.DELIVERY, "JKT02", Order.PaymentMethod.CASH, "BEEF-M" to 1)
        CartStore.clearCart(app)
        // The dine-in order is placed an hour later, so it is the newest.
        atJakartaTime(13)
        val dineIn = placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.CASH, "FRIES-R" to 1)
        // Deletes every local order, so the tab can only show what its own sync brings back.
        Realm.deleteRealm(RealmConfiguration.Builder().build())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_order
        // Finds the visible list of the given page inside the Order tab's child fragments, or null
        // while it isn't built yet.
        fun page(type: OrderIndexFragment.PageType) = (main.supportFragmentManager.findFragmentById(R.id.content) as? OrderListFragment)
            ?.childFragmentManager?.fragments?.filterIsInstance<OrderIndexFragment>()
            ?.lastOrNull { it.arguments?.getInt("type") == type.value && it.view != null }?.requireView()?.findViewById<RecyclerView>(R.id.recyclerView)
        val prices = { list: RecyclerView? -> list?.let { rows(it).map { row -> row.findViewById<TextView>(R.id.priceTextView).text.toString() } } }
        // Newest first: the 13:00 dine-in (16.500) comes before the 12:00 delivery (72.500).
        assertTrue(waitUntil { prices(page(OrderIndexFragment.PageType.DELIVERIES)) == listOf("Rp. 16.500", "Rp. 72.500") })
        // Not paid yet at the counter: no e-receipt. Once paid, a pull brings it.
        assertTrue(waitUntil { !ParticipationHelper.isCooldownElapsed(app, "receipts", 300) })
        // The dine-in order isn't paid yet, so no receipt was stored.
        assertNull(Receipt.findByOrderNumber(dineIn.number))
        backend.markPaid(dineIn.id)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Reads the layout's private listener by reflection and calls it, acting as a
        // pull-to-refresh gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        pull.onRefresh()
        assertTrue(waitUntil { prices(page(OrderIndexFragment.PageType.IN_STORE)) == listOf("Rp. 16.500") })
        // Another pull brings the same receipt again: it is stored once.
        PreferenceStore(app).putLong("receipts", 0)
        pull.onRefresh()
        assertTrue(waitUntil { !ParticipationHelper.isCooldownElapsed(app, "receipts", 300) })
        // The second sync brought the same receipt, and it is still stored only once.
        assertEquals(1, Receipt.queryPosReceipts().size)
        // Empties the started-screen queue, so the next started screen is the receipt's.
        while (shadowOf(main).nextStartedActivity != null) continue
        rows(page(OrderIndexFragment.PageType.IN_STORE)!!)[0].performClick()
        val receipt = nextStarted(main)!!
        assertEquals(ReceiptDetailActivity::class.java.name, receipt.component!!.className)
        // Second order of the test, so its number ends in 1002.
        assertEquals("JKT01-1002", receipt.getStringExtra("orderNumber"))
    }

    /** J36: received (and cancelled) orders come before completed ones, each newest first, after a sync. */
    @Test
    fun orderHistoryListsReceivedOrdersBeforeCompletedOnes() {
        placeOrder(Order.Type.DINEIN, "JKT01", Order.PaymentMethod.CASH, "FRIES-R" to 1)
        CartStore.clearCart(app)
        atJakartaTime(13)
        val completed = placeOrder(Order.Type.DELIVERY, "JKT02", Order.PaymentMethod.CASH, "BEEF-M" to 1)
        // Gives the later delivery a task status under which its history row shows as completed.
        backend.setDeliveryTask(completed.id, 5, "Agus", "0812-1111-2222")

        val activity = Robolectric.buildActivity(OrderHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until both rows are laid out and the second row shows its completed layout.
        assertTrue(waitUntil { list.childCount == 2 && rows(list)[1].findViewById<View>(R.id.completedLayout).isShown })
        // The received dine-in comes before the completed delivery, even though the delivery is
        // newer.
        assertEquals(listOf("Rp. 16.500", "Rp. 72.500"), rows(list).map { it.findViewById<TextView>(R.id.priceTextView).text.toString() })
        assertEquals("Received", rows(list)[0].findViewById<TextView>(R.id.orderStatusTextView).text.toString())
        rows(list)[1].performClick()
        assertEquals(completed.id, nextStarted(activity)!!.getIntExtra("orderID", 0))
    }

    /** J37: the e-receipt of a takeaway order: items, fees, tax, promo, store and the voucher it earned. */
    @Test
    fun receiptDetailShowsTheReceiptAndTheEarnedVoucher() {
        // A takeaway order with two items and a promo code, paid below so its e-receipt exists.
        val order = placeOrder(Order.Type.TAKEOUT, "JKT01", Order.PaymentMethod.CASH, "BEEF-M" to 1, "FRIES-R" to 1, promo = "POTONG15")
        backend.markPaid(order.id)
        val intent = Intent(app, ReceiptDetailActivity::class.java).putExtra("orderNumber", order.number)
        val activity = Robolectric.buildActivity(ReceiptDetailActivity::class.java, intent).setup().get()
        // Two rows, one for each ordered item.
        assertTrue(waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).childCount == 2 })
        val shown = screen(activity)
        for (text in listOf("Order JKT01-1001", "Take away", "BEEF BURGER MEAL", "FRENCH FRIES", "70.000", "5.500", "2.000", "62.500",
                "PROMO CODE : potongan 15 ribu", "PB1 (10%)", "GRAND INDONESIA", "Jl. M.H. Thamrin No. 1, Jakarta Pusat", "Tunai")) {
            assertTrue("$text in $shown", shown.contains(text))
        }
        assertTrue(activity.findViewById<View>(R.id.voucherLayout).isShown)
        val voucherEnd = java.text.SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            .format(java.sql.Date.valueOf(LocalDate.now(storeClock).plusDays(14)))
        assertTrue(shown.contains(voucherEnd))
    }
}
