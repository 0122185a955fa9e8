/*
 * Robolectric tests that run the app's own data, session and order-state code against the local
 * Backend. They cover cart line merging and totals, adapter rows after rebinding, Remote Config
 * with a missing key, the store-list and cart cooldowns kept in PreferenceStore, per-store variant
 * filtering, and the session that requests carry until logout. Every test starts with a fresh
 * Backend, the seeded user logged in and an empty default Realm, and the Backend is stopped
 * afterwards. Answers arrive on other threads, so each asynchronous step is followed by waitUntil,
 * which idles the main looper until a callback's flag changes.
 */
package burgerking.id.android

import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CartAdapter
import app.adapters.ModifierAdapter
import app.adapters.OrderAdapter
import app.data.realm.Modifier
import app.data.realm.ProductVariant
import app.util.CartStore
import app.util.OrderPreferences
import app.util.OrderingApi
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.RemoteConfigManager
import app.util.UserSessionHelper
import backend.Backend
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.models.Order
import burgerking.id.android.tabs.selectStores.SelectStoreViewModel
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.realm.Realm
import java.util.Date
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

/** The rules of the data, session and order-state layers that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LayerRulesTest {
    /**
     * Assigned in setUp before each test and stopped in tearDown, so no test sees another test's
     * users, sessions or request log.
     */
    private lateinit var backend: Backend
    /**
     * A getter, so every use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
        // Runs after logIn and empties the default Realm, so products synced by an earlier test
        // cannot be found by findByCode here.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @After
    fun tearDown() = backend.stop()

    /** The app's own inventory sync; true when it succeeded. */
    private fun sync(type: Order.Type? = null, store: String = ""): Boolean {
        // Stays null until a callback runs: true for onSuccess, false for onError.
        var result: Boolean? = null
        val callback = object : OrderPreferences.OrderSyncCallback {
            override fun onSuccess() { result = true }
            override fun onError(error: ANError?) { result = false }
        }
        // With no type, the app's own syncInventory runs for the context it saved. With a type,
        // the given store is synced for that order type.
        if (type == null) OrderPreferences.syncInventory(app, callback)
        else OrderPreferences.syncInventoryForStore(app, type, store, callback)
        waitUntil { result != null }
        // If neither callback runs within waitUntil's 5 s, result is still null and the !! ends
        // the test with a NullPointerException.
        return result!!
    }

    /**
     * Throws a NullPointerException when the last sync stored no variant with that code.
     */
    private fun variant(code: String) = ProductVariant.findByCode(code)!!

    @Test
    fun cartMergesLinesOfEqualModifiersAndTheCartBarShowsItsTotals() {
        assertTrue(sync(Order.Type.DINEIN, "JKT01"))
        val burger = variant("BEEF-A")
        // 2 + 1 burgers with cheese make one line of 3 at 40000 + 5000.
        val cheese = CartStore.getOrCreateItem(burger, 2, hashMapOf("CHEESE" to 1))
        assertEquals(cheese.uuid, CartStore.getOrCreateItem(burger, 1, hashMapOf("CHEESE" to 1)).uuid)
        // Other modifiers make a line of their own (40000 + 5000 + 2 x 8000); a discount counts (20000).
        val bacon = CartStore.getOrCreateItem(burger, 1, hashMapOf("CHEESE" to 1, "BACON" to 2))
        CartStore.getOrCreateItem(variant("CHEESE-A"), 1, hashMapOf())
        assertEquals(3, CartStore.items().size)
        // 5 = 3 cheese burgers + 1 bacon burger + 1 CHEESE-A.
        assertEquals(5, CartStore.totalQuantity)
        assertEquals(135000.0 + 61000.0 + 20000.0, CartStore.totalPrice, 0.0)

        // Each call returns the line's new quantity: 1 → 2 → 1 → 0.
        assertEquals(2, CartStore.incrementQuantity(app, bacon.uuid))
        assertEquals(1, CartStore.decrementQuantity(app, bacon.uuid))
        assertEquals(0, CartStore.decrementQuantity(app, bacon.uuid))
        // At 0 the bacon line is gone, so the array holds only the cheese line and the CHEESE-A
        // line, in the order they were created.
        val sent = CartStore.toJsonArray()
        assertEquals(2, sent.length())
        assertEquals(3, sent.getJSONObject(0).getInt("quantity"))
        assertEquals("CHEESE", sent.getJSONObject(0).getJSONArray("modifiers").getJSONObject(0).getString("code"))
        assertEquals(0, sent.getJSONObject(1).getJSONArray("modifiers").length())

        val home = Robolectric.buildActivity(OrderHomeActivity::class.java).setup().get()
        // The screen is built after the cart changes, so the bar shows the final cart. That is 4
        // items (3 + 1) and 135000 + 20000 = 155000, written with a dot between thousands.
        assertEquals("Cart (4)", home.findViewById<TextView>(R.id.totalItems).text.toString())
        assertEquals("Rp. 155.000", home.findViewById<TextView>(R.id.grandTotal).text.toString())
    }

    /** A recycled row shows the item it is bound to: an add-on's own count, a line's own note, an active order's state. */
    @Test
    fun recycledRowsShowOnlyTheItemTheyAreBoundTo() {
        assertTrue(sync(Order.Type.DINEIN, "JKT01"))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Serves only as the parent that onCreateViewHolder inflates rows into. It is never laid
        // out.
        val parent = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val reported = ArrayList<Pair<String?, Int>>()
        val extras = ModifierAdapter(activity, arrayListOf(Modifier.findByCode("CHEESE")!!, Modifier.findByCode("BACON")!!)) {
            reported += it.code to it.quantity
        }
        // One holder is bound to position 0, then 1, then 0 again, the way a RecyclerView reuses a
        // row that scrolled away.
        val extra = extras.onCreateViewHolder(parent, 0)
        extras.onBindViewHolder(extra, 0)
        extra.addIcon.performClick()
        // CHEESE's count is now 1. After rebinding to BACON, a click must report BACON at 1, not a
        // count carried over from CHEESE.
        extras.onBindViewHolder(extra, 1)
        assertEquals(View.VISIBLE, extra.addIcon.visibility)
        extra.addIcon.performClick()
        assertEquals("BACON" to 1, reported.last())
        // Back on CHEESE, the row shows CHEESE's own count of 1 again.
        extras.onBindViewHolder(extra, 0)
        assertEquals("1", extra.totalExtra.text.toString())

        CartStore.getOrCreateItem(variant("BEEF-A"), 1, hashMapOf()).saveNotes("no onion")
        CartStore.getOrCreateItem(variant("CHEESE-A"), 1, hashMapOf())
        val lines = CartStore.items()
        val cart = CartAdapter(activity, lines)
        val line = cart.onCreateViewHolder(parent, 0)
        // The same holder shows the noted line and then the line without notes. The notes field
        // must be emptied, and the stored notes must stay on the first line only.
        cart.onBindViewHolder(line, lines.indexOfFirst { it.notesText == "no onion" })
        cart.onBindViewHolder(line, lines.indexOfFirst { it.notesText.isNullOrEmpty() })
        assertEquals("", line.binding.notesEditText.text.toString())
        assertEquals(listOf("no onion"), CartStore.items().mapNotNull { it.notesText?.ifEmpty { null } })

        // Inside apply, status is the order's own field, so deliveryStatus is set to
        // DELIVERY_WAITING as well.
        val waiting = Order().apply { status = Order.DELIVERY_WAITING; deliveryStatus = status; created = Date() }
        val orders = OrderAdapter(activity, listOf(waiting))
        val row = orders.onCreateViewHolder(parent, 0)
        orders.onBindViewHolder(row, 0)
        // createdFromResId names the resource the shown drawable was built from.
        assertEquals(R.drawable.ic_progress, shadowOf(row.iconView.drawable).createdFromResId)
    }

    /** A Remote Config value the operator left unset is skipped: the others are still stored and the fetch completes. */
    @Test
    fun remoteConfigWithAnUnsetValueStoresTheOthersAndCompletes() {
        val config = FirebaseRemoteConfig.getInstance()
        // Removes that key from the values this config instance serves, as if it had never been
        // set.
        config.serverValues = config.serverValues - "enableDynamicLinkShareVoucher"
        var completed = false
        RemoteConfigManager.fetchConfig(app, object : RemoteConfigManager.FetchCallback {
            override fun onComplete() { completed = true }
        })
        assertTrue(waitUntil { completed })
        // A value from the same fetch was still written to PreferenceStore despite the missing
        // key.
        assertTrue(PreferenceStore(app).getString("gameStartPage").endsWith("img/game-start.png"))
    }

    @Test
    fun storeListCooldownIsSharedBetweenTheFetchThatSavesItAndTheScreenThatChecksIt() {
        val model = SelectStoreViewModel()
        val here = Location("test").apply { latitude = -6.2; longitude = 106.8 }
        var lists = 0
        // Counts every list the model publishes, so listStores can wait for the list its own call
        // produces.
        model.stores.observeForever { lists++ }
        // Asks for nearby stores and waits up to 5 s for a new list. It returns how many store
        // fetches the Backend has logged so far.
        fun listStores(): Int {
            val before = lists
            model.getNearbyStores(app, here)
            waitUntil { lists > before }
            return backend.log.count { it == "GET omni/stores" }
        }
        // Never fetched: the stores are fetched; within 20 s the stored ones are listed.
        assertEquals(1, listStores())
        // The fetch just now saved the store-fetch time, so 20 s have not yet passed.
        assertFalse(ParticipationHelper.isCooldownElapsed(app, "store-fetch", 20))
        assertEquals(1, listStores())
        assertTrue(model.stores.value!!.isNotEmpty())
        // 21 s later the 20 s cooldown has elapsed (a 300 s one has not), and they are fetched again.
        PreferenceStore(app).putLong("store-fetch", System.currentTimeMillis() - 21_000)
        assertFalse(ParticipationHelper.isCooldownElapsed(app, "store-fetch", 300))
        assertEquals(2, listStores())
    }

    @Test
    fun cartExpiresFiveMinutesAfterTheLastSyncAndTheNextSyncEmptiesIt() {
        // Nothing synced yet: expired, and every order context is new.
        assertTrue(OrderPreferences.isCartExpired(app))
        // true means the type and store differ from the saved context. With nothing saved, every
        // pair counts as new.
        assertTrue(OrderPreferences.changeOrderContext(app, Order.Type.DINEIN, "JKT01"))
        // A failed sync (unknown store) saves no context.
        assertFalse(sync(Order.Type.DINEIN, "NOPE"))
        assertTrue(OrderPreferences.changeOrderContext(app, Order.Type.DINEIN, "NOPE"))

        assertTrue(sync(Order.Type.DINEIN, "JKT01"))
        assertFalse(OrderPreferences.isCartExpired(app))
        // Only the exact pair of the last successful sync counts as unchanged. Another type or
        // another store is a change.
        assertFalse(OrderPreferences.changeOrderContext(app, Order.Type.DINEIN, "JKT01"))
        assertTrue(OrderPreferences.changeOrderContext(app, Order.Type.TAKEOUT, "JKT01"))
        assertTrue(OrderPreferences.changeOrderContext(app, Order.Type.DINEIN, "JKT02"))

        // Within the 5 minutes a sync of the saved context keeps the cart.
        CartStore.getOrCreateItem(variant("BEEF-A"), 1, hashMapOf())
        CartStore.saveNotes(app, "no onion")
        assertTrue(sync())
        assertEquals(1, CartStore.totalQuantity)
        // 301 s after the last sync the cart has expired; the next sync empties it and its notes.
        PreferenceStore(app).putLong("inventories", System.currentTimeMillis() - 301_000)
        assertTrue(OrderPreferences.isCartExpired(app))
        assertTrue(sync())
        assertEquals(0, CartStore.totalQuantity)
        assertEquals("", CartStore.getNotes(app))
        // That sync saved a new time, so the now-empty cart is fresh again.
        assertFalse(OrderPreferences.isCartExpired(app))
    }

    @Test
    fun searchListsTheActiveVariantsOfUnpackagedProductsOfTheLastSyncedStore() {
        assertTrue(sync(Order.Type.DINEIN, "reference"))
        // The meal (a packaged product) is left out through the variant's product link.
        assertEquals(setOf("BEEF-A", "CHEESE-A", "FRIES-R", "FRIES-L", "BOX-R", "BOX-L"),
            ProductVariant.findAllActive().map { it.code }.toSet())
        // JKT03 sells no boxes: they stay stored but leave the list.
        assertTrue(sync(Order.Type.DINEIN, "JKT03"))
        assertEquals(setOf("BEEF-A", "CHEESE-A", "FRIES-R", "FRIES-L"), ProductVariant.findAllActive().map { it.code }.toSet())
        // variant() still finds the box, so leaving the list works through isActive, not by
        // deleting the row.
        assertFalse(variant("BOX-R").isActive)
    }

    @Test
    fun requestsCarryTheSessionOfTheLoggedInUserUntilLogout() {
        // The key that logIn stored; the request must carry exactly this value.
        val key = PreferenceStore(app).getString("sessionKey")
        var seen: Backend.Call? = null
        // Registers a handler for omni/echo that keeps the call it received, so its headers, user
        // and params can be checked afterwards.
        backend.route("omni/echo") { call -> seen = call; Backend.Reply(200, JSONObject()) }
        val ignore = object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {}
            override fun onError(anError: ANError) {}
        }
        // The path "echo" arrives at omni/echo, so OrderingApi puts its own prefix in front of the
        // path.
        OrderingApi.buildPostRequest(app, "echo", JSONObject().put("number", "A1")).getAsJSONObject(ignore)
        assertTrue(waitUntil { seen != null })
        // The header value is the word session, a space, then the stored key.
        assertEquals("session $key", seen!!.headers["Authorization"])
        // The Backend looked the user up from that session key.
        assertEquals(TestSupport.MOBILE, seen!!.user!!.getString("mobile_number"))
        assertEquals("A1", seen!!.params.getString("number"))
        // Besides the given number, the builder adds a token param with this value.
        assertEquals("YOUR_API_TOKEN", seen!!.params.getString("token"))

        // The game check (BaseApiRequest GET "home"): the server knows the user and the counts are stored.
        var outcome = ""
        val listener = object : ParticipationHelper.ParticipationListener {
            override fun onCanParticipate(response: JSONObject) { outcome = "play" }
            override fun onError() { outcome = "error" }
            override fun onLimitReached() { outcome = "limit" }
        }
        ParticipationHelper.checkCanParticipate(app, listener)
        waitUntil { outcome != "" }
        assertEquals("play", outcome)
        // The check stored the shake count the Backend reported for the seeded user.
        assertEquals(3, UserSessionHelper.getShakesRemaining(app))

        // Logout keeps only the intro flag and the server choice, empties the stored data and opens login.
        assertTrue(sync(Order.Type.DINEIN, "JKT01"))
        CartStore.getOrCreateItem(variant("BEEF-A"), 1, hashMapOf())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Used here as the logout step. It must start LoginActivity and drop the session.
        UserSessionHelper.openLoginAfterIntro(activity)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(UserSessionHelper.isLoggedIn(app))
        assertTrue(PreferenceStore(app).getBoolean("close_intro_slider"))
        assertEquals("Production", PreferenceStore(app).getString("serverType"))
        assertEquals(0, UserSessionHelper.getShakesRemaining(app))
        assertEquals(0, CartStore.totalQuantity)
        // true: the saved order context was removed together with the cart.
        assertTrue(OrderPreferences.changeOrderContext(app, Order.Type.DINEIN, "JKT01"))
        // Without a session the server refuses the same check.
        outcome = ""
        // The same check as before, now sent without a session key.
        ParticipationHelper.checkCanParticipate(app, listener)
        waitUntil { outcome != "" }
        assertEquals("error", outcome)
    }
}
