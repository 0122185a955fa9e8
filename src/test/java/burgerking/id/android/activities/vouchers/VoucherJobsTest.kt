/*
 * Robolectric tests that drive the voucher and coupon screens against a local backend, which is
 * started and logged into before each test and stopped after it. Each test builds activities with
 * Robolectric, then polls with waitUntil until the data loaded over the network appears. It checks
 * results through the intents recorded by the activity shadows and through the backend's request
 * log. The private helpers find the coupon tab's child pages and force a RecyclerView layout so
 * that rows can be tapped. They also idle the main looper so dialogs are committed before they are
 * looked up, and they sync vouchers or rewards through the app's own fetch calls. Tests that read
 * vouchers or rewards from the local store must sync after editing backend.data, because the
 * screens read the synced copy.
 */
package burgerking.id.android.activities.vouchers

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CouponAdapter2
import app.adapters.MonthlyVoucherAdapter
import app.data.realm.ProductVariant
import app.util.OrderPreferences
import app.util.PreferenceStore
import backend.Backend
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.activities.ScanQRStoreActivity
import burgerking.id.android.activities.TermsAndConditionActivity
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.activities.orders.StoreSelectionActivity
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.CouponOrderNowDialog
import burgerking.id.android.dialogs.OrderTypeDialog
import burgerking.id.android.dialogs.OrderingOptionDialog
import burgerking.id.android.dialogs.VoucherQrDialog
import burgerking.id.android.models.Banner
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import burgerking.id.android.tabs.CouponTabsFragment
import app.util.ParticipationHelper
import com.androidnetworking.error.ANError
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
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
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VoucherJobsTest {
    /**
     * A new backend is created for every test in setUp, so changes a test makes to backend.data
     * never reach the next test.
     */
    private lateinit var backend: Backend
    /**
     * These are getters, so each access reads the application again and builds a new
     * PreferenceStore over the same stored preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceStore(app)

    @Before
    fun setUp() {
        // The backend must be running before logIn, because logging in goes through its endpoints
        // and leaves a session that later requests use.
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
    }

    /**
     * Stops the backend even when a test fails, so the next test can start its own.
     */
    @After
    fun tearDown() = backend.stop()

    /** J38: the two pages under their tabs, and the T&C and claim links. */
    @Test
    fun couponsTabShowsTwoPagesAndItsLinks() {
        // Every check in this test runs on the coupon tab that couponTab opens, and couponTab has
        // already waited for that tab to become the content fragment.
        val main = couponTab()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(2, tabs.tabCount)
        assertEquals("Kupon Saya", tabs.getTabAt(0)!!.text)
        // The tab title follows the clock: the month name is formatted with the Indonesian locale
        // for today's date, so in March the expected title is "Kupon Maret".
        assertEquals("Kupon " + SimpleDateFormat("MMMM", Locale("in", "ID")).format(Date()), tabs.getTabAt(1)!!.text)
        // page returns null until the coupon tabs have created their child fragments, so this
        // check also proves that the first page exists.
        assertTrue(page<VouchersFragment>(main) != null)
        main.findViewById<View>(R.id.couponTermsLayout).performClick()
        // The terms screen is expected to get the boolean extra couponsTermsAndCondition set to
        // true; a missing extra reads as false and fails the test.
        assertTrue(started(main, TermsAndConditionActivity::class.java).getBooleanExtra("couponsTermsAndCondition", false))
        main.findViewById<View>(R.id.claimVoucherButton).performClick()
        started(main, ClaimVoucherActivity::class.java)
    }

    /** J39: the banner and the valid vouchers (assigned + birthday, the expired one left out), each opening its detail. */
    @Test
    fun myVouchersListTheValidVouchersAndTheCouponBanner() {
        // Sets the user's birthday to a day in the current month, zero-padded (month 3 gives
        // "03"), so that the birthday voucher counts as valid today.
        backend.users().first().put("birthday", "1990-%02d-01".format(LocalDate.now().monthValue))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the coupon-placement banners to be stored before opening the tab, because the
        // first row of the list is that banner.
        assertTrue(waitUntil { Banner.queryByPlacementType(Banner.PlacementType.COUPON).isNotEmpty() })
        main.findViewById<View>(R.id.navigation_menu).performClick()
        lateinit var list: RecyclerView
        // Expects three rows: the banner, the assigned voucher and the birthday voucher. The
        // also-block captures the RecyclerView for the later steps once the count matches.
        assertTrue(waitUntil { page<VouchersFragment>(main)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { list = it }?.adapter?.itemCount == 3 })
        val rows = (list.adapter as CouponAdapter2).currentList
        // The banner row is first in the adapter's list, and its id is 3.
        assertEquals(3, rows[0].banner!!.id)
        // The row is found by voucher id rather than by position, so this step does not depend on
        // the order of the voucher rows.
        clickRow(list, rows.indexOfFirst { it.voucher?.id == 101 })
        assertEquals(101, started(main, VoucherDetailActivity::class.java).getIntExtra("id", 0))
        clickRow(list, rows.indexOfFirst { it.voucher?.type == Voucher.Type.BIRTHDAY.ordinal })
        // The birthday row opens its detail with a templateId extra, whereas an assigned voucher
        // opens it with an id extra.
        assertEquals(4, started(main, VoucherDetailActivity::class.java).getIntExtra("templateId", 0))

        // Tapping the banner row at position 0 opens the order-type dialog in the vouchers page's
        // child fragment manager, not in the activity's manager.
        clickRow(list, 0)
        chooseOrderType(page<VouchersFragment>(main)!!.childFragmentManager, R.id.deliveryLayout)
        // Choosing delivery from the banner's dialog opens the menu with the groupId extra set to
        // 1.
        assertEquals(1, started(main, OrderHomeActivity::class.java).getIntExtra("groupId", 0))
    }

    /** J40: this month's product rewards; the group chips filter them and a row opens its detail. */
    @Test
    fun monthlyVouchersFilterByGroupChip() {
        // The monthly page is the second tab, and this test selects it explicitly after opening
        // the coupon tab.
        val main = couponTab()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        lateinit var rows: RecyclerView
        // This month's rewards load asynchronously; two rows are expected before any filtering is
        // applied.
        assertTrue(waitUntil { page<MonthlyVoucherFragment>(main)?.view?.findViewById<RecyclerView>(R.id.rewardRecyclerView)?.also { rows = it }?.adapter?.itemCount == 2 })
        val chips = page<MonthlyVoucherFragment>(main)!!.requireView().findViewById<RecyclerView>(R.id.rewardGroupRecyclerView)
        // There are three group chips, and the third one, at position 2, is the chip tapped next.
        assertEquals(3, chips.adapter!!.itemCount)
        clickRow(chips, 2)
        // After the chip is tapped, only the reward with id 4 remains in the list; waitUntil
        // allows the filtered list to be submitted later.
        assertTrue(waitUntil { (rows.adapter as MonthlyVoucherAdapter).currentList.map { it.id } == listOf(4) })
        clickRow(rows, 0)
        assertEquals(4, started(main, MonthlyVoucherActivity::class.java).getIntExtra("id", 0))
    }

    /** J41: code, copy, validity, T&C, share for the share-voucher id, and order now with the voucher's promo. */
    @Test
    fun voucherDetailShowsTheVoucherAndOrdersWithItsPromo() {
        // Gives the second voucher template a variant_code before the sync, so ordering from this
        // voucher can resolve a product. Step 160 expects that product's variant id to be 104.
        backend.data.getJSONArray("voucher_templates").getJSONObject(1).getJSONObject("extra_data").getJSONObject("ordering_system")
            .put("variant_code", "CHEESE-A")
        // The edit to backend.data above only reaches the detail screen through this sync, so the
        // sync must come after the edit.
        syncVouchers()
        // With shareVoucherId set to 2, voucher 101 shows its share button, while voucher 102,
        // checked at the end, has it hidden.
        prefs.putInt("shareVoucherId", 2)
        prefs.putString("shareVoucherDescription", "Ayo pakai kuponnya!")
        val detail = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 101)).setup().get()
        assertEquals("STAMP-7Q2MXA", text(detail, R.id.voucherCodeTextView))
        // The expected validity text uses Indonesian month abbreviations.
        assertEquals("Valid from 01 Jan 2024 - 31 Des 2099", text(detail, R.id.validityTextView))
        // The terms are loaded as HTML data into the WebView, so the test checks the end of the
        // last loaded data rather than a text view.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.tncWebView)).lastLoadDataWithBaseURL.data.endsWith("<p>Satu kupon per transaksi.</p>"))
        clickText(detail, R.string.copy_code)
        assertEquals("STAMP-7Q2MXA", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        detail.findViewById<View>(R.id.shareButton).performClick()
        // Passing null takes the next started intent of any class. Sharing starts a chooser that
        // carries the actual share intent in EXTRA_INTENT.
        val share = started(detail, null).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the stored description, then a newline, then a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Ayo pakai kuponnya!\nhttps://links.shop.example?link="))

        detail.findViewById<View>(R.id.orderNowLayout).performClick()
        chooseOrderType(detail.supportFragmentManager, R.id.deliveryLayout)
        // The promo code is only stored once the coupon dialog is confirmed, after the order type
        // has been chosen.
        confirmCoupon(detail)
        assertEquals("STAMP-7Q2MXA", OrderPreferences.getPromoCode(app))
        // The menu, synced just now, opens at the voucher's product.
        val menu = Robolectric.buildActivity(OrderHomeActivity::class.java, started(detail, OrderHomeActivity::class.java)).setup().get()
        // Starting the menu from the intent that the detail screen sent makes the menu open the
        // product screen of the voucher's variant next.
        assertEquals(104, shadowOf(menu).nextStartedActivity.getIntExtra("variantID", 0))

        // Another voucher is not the share voucher.
        val other = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 102)).setup().get()
        // Voucher 102 does not match shareVoucherId, so its share button is GONE rather than just
        // disabled.
        assertEquals(View.GONE, other.findViewById<View>(R.id.shareButton).visibility)
    }

    /** J41: the order-now sheet rebuilt by the system (e.g. a rotation) keeps the voucher and still orders with its promo. */
    @Test
    fun couponOrderSheetRecreatedKeepsTheVoucherAndItsPromo() {
        syncVouchers()
        // The controller is kept so the activity can be recreated further down.
        val controller = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 101)).setup()
        controller.get().findViewById<View>(R.id.orderNowLayout).performClick()
        chooseOrderType(controller.get().supportFragmentManager, R.id.deliveryLayout)
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation would. The dialog fragments come back through the fragment manager.
        val detail = controller.recreate().get()
        // Idling lets the restored CouponOrderNowDialog create its view before the view is read.
        ShadowLooper.idleMainLooper()
        // The restored dialog still shows the voucher's end date, which proves it kept the voucher
        // without the sheet being reopened.
        assertEquals("31 Des 2099", dialog<CouponOrderNowDialog>(detail.supportFragmentManager).requireView().findViewById<TextView>(R.id.validityTextView).text.toString())
        confirmCoupon(detail)
        assertEquals("STAMP-7Q2MXA", OrderPreferences.getPromoCode(app))
        started(detail, OrderHomeActivity::class.java)
    }

    /** J41: on its last day the voucher counts down, and at zero the vouchers are fetched again. */
    @Test
    fun lastDayCountdownRefetchesTheVouchersAtZero() {
        // Ending voucher 0 today makes it a last-day voucher, so its detail shows the countdown
        // layout.
        backend.data.getJSONArray("vouchers").getJSONObject(0).put("end_date", LocalDate.now().toString())
        syncVouchers()
        val detail = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 101)).setup().get()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.todayValidateLayout).visibility)
        // Running the looper for two seconds lets the ticking text be rewritten at least once.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The countdown reads as two digits each for hours, minutes and seconds, for example
        // 05:12:09.
        assertTrue(text(detail, R.id.todayVallidityTextView).matches(Regex("Expiring in \\d\\d:\\d\\d:\\d\\d")))
        // The server has since marked it used: the refetch at zero brings that in.
        backend.data.getJSONArray("vouchers").getJSONObject(0).put("quantity", 0)
        // A detail left before the day ends counts down no more.
        Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 101))
            .setup().pause().stop().destroy()
        // Counts the voucher fetches so far, so that only the refetch caused by the countdown is
        // measured.
        val fetches = backend.log.count { it == "GET crm/v2/vouchers" }
        // Jumping a whole day runs the live detail's countdown past zero. The second detail,
        // already destroyed, must not fetch as well.
        ShadowLooper.idleMainLooper(1, TimeUnit.DAYS)
        // Exactly one more fetch is expected, and step 200 confirms after the wait that no second
        // one followed.
        assertTrue(waitUntil { backend.log.count { it == "GET crm/v2/vouchers" } == fetches + 1 })
        // The refetch brings in quantity 0, which the local voucher 101 reflects as status USED.
        assertTrue(waitUntil { Voucher.findById(101)!!.status == Voucher.Status.USED })
        assertEquals(fetches + 1, backend.log.count { it == "GET crm/v2/vouchers" })
    }

    /** J42: the reward's code and QR; order now by delivery (inventory synced, menu opened), pre-order (J22), at store (J23). */
    @Test
    fun monthlyCouponDetailOrdersByEachType() {
        // Rewards must be in the local store before MonthlyVoucherActivity opens reward 3.
        syncRewards()
        // Contactless ordering is switched on before the screen is built, and the dine-in case
        // below goes through the at-store option.
        prefs.putBoolean("enableContactlessOrder", true)
        val detail = Robolectric.buildActivity(MonthlyVoucherActivity::class.java, Intent(app, MonthlyVoucherActivity::class.java).putExtra("id", 3)).setup().get()
        assertEquals("BEEFFREE", text(detail, R.id.rewardCodeTextView))
        detail.findViewById<View>(R.id.copyVoucherCodeLayout).performClick()
        assertEquals("BEEFFREE", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // The QR layout is expected to be visible for this reward.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.qrCodeLayout).visibility)

        detail.findViewById<View>(R.id.orderNowLayout).performClick()
        chooseOrderType(detail.supportFragmentManager, R.id.deliveryLayout)
        confirmCoupon(detail)
        assertEquals("BEEFFREE", OrderPreferences.getPromoCode(app))
        val menu = started(detail, OrderHomeActivity::class.java)
        // For delivery, the menu gets the local id of variant BEEF-A as variantID, while the other
        // order types pass the code as variantCode.
        assertEquals(ProductVariant.findByCode("BEEF-A")!!.id, menu.getIntExtra("variantID", 0))
        // The delivery path must have synced inventory, which is checked as any logged request
        // containing "inventor".
        assertTrue(backend.log.any { it.contains("inventor") })

        // Each triple holds the order-type layout, the option picked in OrderingOptionDialog, and
        // the screen expected to start.
        for ((type, option, screen) in listOf(
            Triple(R.id.takeAwayLayout, R.id.preorderLayout, StoreSelectionActivity::class.java),
            Triple(R.id.dineInLayout, R.id.atstoreLayout, ScanQRStoreActivity::class.java))) {
            detail.findViewById<View>(R.id.orderNowLayout).performClick()
            chooseOrderType(detail.supportFragmentManager, type)
            // Take-away and dine-in open a second dialog, OrderingOptionDialog, before the coupon
            // sheet appears.
            dialog<OrderingOptionDialog>(detail.supportFragmentManager).requireView().findViewById<View>(option).performClick()
            confirmCoupon(detail)
            assertEquals("BEEF-A", started(detail, screen).getStringExtra("variantCode"))
        }
    }

    /** J43: a valid code is issued on the server, saved, and its detail opens through MainActivity. */
    @Test
    fun claimByCodeIssuesTheVoucherAndOpensItsDetail() {
        val claim = Robolectric.buildActivity(ClaimVoucherActivity::class.java).setup().get()
        // The code is entered in lower case, and the server still issues a voucher from template
        // 1.
        claim.findViewById<EditText>(R.id.voucherCodeEditText).setText("bkhemat")
        clickText(claim, R.string.claim)
        val toMain = started(claim, MainActivity::class.java)
        // The voucher just issued is the last entry of the backend's vouchers array.
        val issued = backend.data.getJSONArray("vouchers").let { it.getJSONObject(it.length() - 1) }
        assertEquals(1, issued.getInt("template_id"))
        // Claiming does not open the detail directly: it goes to MainActivity with a voucherID
        // extra, and MainActivity then opens the detail.
        assertEquals(issued.getInt("id"), toMain.getIntExtra("voucherID", 0))
        // The issued voucher must already be saved locally, with the server's code, when
        // MainActivity is started.
        assertEquals(issued.getString("code"), Voucher.findById(issued.getInt("id"))!!.code)

        // MainActivity is built from the very intent that the claim screen sent, so it receives
        // the voucherID extra.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val toDetail = started(main, VoucherDetailActivity::class.java)
        val detail = Robolectric.buildActivity(VoucherDetailActivity::class.java, toDetail).setup().get()
        assertEquals(issued.getString("code"), text(detail, R.id.voucherCodeTextView))
    }

    /** J43: an empty code is refused before any request; an unknown code shows the server's error. */
    @Test
    fun claimRefusesAnEmptyCodeAndShowsTheServersError() {
        val claim = Robolectric.buildActivity(ClaimVoucherActivity::class.java).setup().get()
        clickText(claim, R.string.claim)
        // An empty field is rejected on the device, with the message shown in a
        // ConfirmationDialog.
        assertEquals("Please enter your coupon code and try again", errorText(claim))
        // No issue request reaches the backend for an empty code.
        assertFalse(backend.log.any { it.contains("vouchers/issue") })

        claim.findViewById<EditText>(R.id.voucherCodeEditText).setText("NOSUCHCODE")
        clickText(claim, R.string.claim)
        // An unknown code does reach the server, and the error text comes from its reply, so the
        // test polls for it.
        assertTrue(waitUntil { errorText(claim) == "The voucher code is not valid." })
        // After a failed claim, no screen is started.
        assertEquals(null, shadowOf(claim).peekNextStartedActivity())
    }

    /** J44: the QR dialog shows the code and a QR that reads back as it; brightness is maxed, then restored on pause. */
    @Test
    fun voucherQrShowsTheCodeAndRestoresBrightness() {
        syncVouchers()
        // Starts from automatic brightness mode at level 100, so that restoring both the mode and
        // the level can be checked.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        // Grants the write-settings app-op, so the dialog is allowed to change the system
        // brightness in the test.
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        // The controller is kept so that pause() can be called on the same activity later.
        val controller = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(app, VoucherDetailActivity::class.java).putExtra("id", 101)).setup()
        controller.get().findViewById<View>(R.id.qrCodeLayout).performClick()
        val qr = dialog<VoucherQrDialog>(controller.get().supportFragmentManager).requireView()
        assertEquals("STAMP-7Q2MXA", (qr.findViewById<TextView>(R.id.promoCodeTextView)).text)
        val bitmap = (qr.findViewById<ImageView>(R.id.qrCodeImage).drawable as BitmapDrawable).bitmap
        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the bitmap width,
        // into one array.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Decodes the displayed bitmap with ZXing, which proves that the QR image encodes the code
        // and not just that an image is shown.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("STAMP-7Q2MXA", read.text)
        // While the QR dialog is open, brightness is set to its maximum value of 255.
        assertEquals(255, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        // Pausing the activity restores both the previous level and the automatic mode.
        controller.pause()
        assertEquals(100, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    /**
     * Opens MainActivity with gotoCouponIndex and returns only once the coupon tabs are the
     * content fragment.
     */
    private fun couponTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("gotoCouponIndex", true)).setup().get()
        assertTrue(waitUntil { main.supportFragmentManager.findFragmentById(R.id.content) is CouponTabsFragment })
        return main
    }

    /**
     * Returns null until CouponTabsFragment is shown and has created a child of type T, so callers
     * poll it inside waitUntil.
     */
    private inline fun <reified T> page(main: MainActivity): T? =
        (main.supportFragmentManager.findFragmentById(R.id.content) as? CouponTabsFragment)?.childFragmentManager?.fragments?.filterIsInstance<T>()?.firstOrNull()

    /** Waits for the next started activity of this class (others started on the way, e.g. by MainActivity's checks, are passed over). */
    private fun started(activity: Activity, cls: Class<*>?): Intent {
        // Holds the match found by the lambda, because waitUntil only reports whether the
        // condition became true.
        var found: Intent? = null
        // Drains the activity's queue of started intents in order until one matches. Intents
        // passed over are consumed and cannot be read again. If nothing matches before waitUntil
        // gives up, found stays null and the !! below fails the test.
        waitUntil { found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { cls == null || it.component?.className == cls.name }; found != null }
        return found!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the view that shows this text (the layout's onClick views without an id). */
    private fun clickText(activity: Activity, stringId: Int) {
        val label = activity.getString(stringId)
        // Depth-first search through the view tree for the first TextView whose text equals the
        // label exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searches from the window's decor view, so any view in the activity can be found.
        val view = find(activity.window.decorView)!!
        (if (view.hasOnClickListeners()) view else view.parent as View).performClick()
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        // Measures at exactly 1080 by 1920 and lays out the list so that the RecyclerView binds
        // its visible rows. Without a layout, no view holder exists, and a row beyond that height
        // also returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs whatever the click posted to the main looper, such as showing a dialog or
        // submitting a filtered list.
        ShadowLooper.idleMainLooper()
    }

    private inline fun <reified T : DialogFragment> dialog(fm: FragmentManager): T {
        // Idles first so that pending fragment transactions are committed. last() picks the most
        // recently added dialog of the type and throws if there is none.
        ShadowLooper.idleMainLooper()
        return fm.fragments.filterIsInstance<T>().last()
    }

    /**
     * The order-type layouts are looked up in the Dialog window of OrderTypeDialog. Idling
     * afterwards lets the next dialog or activity appear.
     */
    private fun chooseOrderType(fm: FragmentManager, layoutId: Int) =
        dialog<OrderTypeDialog>(fm).dialog!!.findViewById<View>(layoutId).performClick().also { ShadowLooper.idleMainLooper() }

    /**
     * Nothing waits here; callers use started() or read preferences, which wait or already hold
     * the result.
     */
    private fun confirmCoupon(activity: FragmentActivity) =
        dialog<CouponOrderNowDialog>(activity.supportFragmentManager).requireView().findViewById<View>(R.id.okButton).performClick()

    private fun errorText(activity: FragmentActivity): String? {
        // Idles so that an error dialog posted by the click is committed. The result is null when
        // no ConfirmationDialog exists.
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().lastOrNull()
            ?.view?.findViewById<TextView>(R.id.descriptionTextView)?.text?.toString()
    }

    private fun syncVouchers() {
        var done = false
        // fetchVouchers reports through the callback. A local flag records completion, and the
        // next line polls for it.
        Voucher.fetchVouchers(app, callback { done = true })
        assertTrue(waitUntil { done })
    }

    private fun syncRewards() {
        var done = false
        Reward.fetchRewards(app, callback { done = true })
        assertTrue(waitUntil { done })
    }

    /**
     * Adapts a completion lambda to ApiCallback. Any error is turned into an AssertionError that
     * carries the server's error body.
     */
    private fun callback(onDone: () -> Unit) = object : ParticipationHelper.ApiCallback {
        override fun onResponse(response: JSONObject) = onDone()
        override fun onError(error: ANError?) = throw AssertionError(error?.errorBody)
    }
}
