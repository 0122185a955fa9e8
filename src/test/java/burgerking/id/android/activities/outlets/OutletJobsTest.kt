/*
 * Drives the outlet finder, area list, outlet detail, web view, terms, contact and account screens
 * under Robolectric, and checks what each one shows and which intents it starts. Tests that need
 * outlet data first call openFinder, which starts a backend, grants location permission and plants
 * a GPS fix before building the finder. The helpers rows, clickRow and clickText then read or tap
 * views, and shadowOf(...).nextStartedActivity captures each intent a tap starts. Each test builds
 * its own activities. The @After hook stops any backend a test started.
 */
package burgerking.id.android.activities.outlets

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.AppConstants
import app.util.ParticipationHelper
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.activities.ContactUsActivity
import burgerking.id.android.activities.TermsAndConditionActivity
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.AccountActivity
import burgerking.id.android.activities.auth.RegisterActivity
import burgerking.id.android.core.Server
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OutletJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null unless openFinder ran, so the teardown below only stops a backend that was really
     * started.
     */
    private var backend: Backend? = null

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** Opens the outlet finder with the device at this fix (what the GPS provider last holds) once its fetch has landed. */
    private fun openFinder(lat: Double, lng: Double): OutletActivity {
        // The backend must be running before the activity is built, because setup() runs the
        // finder's whole start-up at once.
        backend = TestSupport.startBackend()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is given the current time, since a new Location would otherwise carry time 0.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        val finder = Robolectric.buildActivity(OutletActivity::class.java).setup().get()
        // waitUntil returns a boolean, so asserting it makes the test fail at once if the "outlet"
        // timestamp never becomes non-zero.
        assertTrue(TestSupport.waitUntil { ParticipationHelper.getSavedTimestamp(app, "outlet") != 0L })
        // Runs work posted to the main looper, so views filled after the fetch hold their data
        // before the caller reads them.
        ShadowLooper.idleMainLooper()
        return finder
    }

    private fun rows(activity: Activity, id: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(id)
        // A RecyclerView has no child views until it is measured and laid out. The 5000-pixel
        // height lets every expected row be bound, so childCount equals the number of rows shown.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        // Every row is read through its outletName TextView, so the area rows and the outlet rows
        // must both use that id for this to work.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ResourceIds.outletName).text.toString() }
    }

    private fun clickRow(activity: Activity, id: Int, index: Int) {
        // Counts only children that already exist, so rows() must have laid the list out first, as
        // the area test does before its click.
        activity.findViewById<RecyclerView>(id).getChildAt(index).performClick()
    }

    private fun clickText(activity: Activity, text: String) {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        // single therefore keeps only an exact match, and it throws when there are none or more
        // than one.
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.single { it is TextView && (it as TextView).text.toString() == text }.performClick()
    }

    /** J51: the map pins the five nearest outlets; a pin opens its detail; the area search filters from 3 characters. */
    @Test
    fun finderPinsTheNearestOutletsAndSearchesAreas() {
        val finder = openFinder(-6.1754, 106.8272) // Monas: six outlets within 5 km, four farther
        val map = finder.googleMap
        // Marker tags hold outlet ids. Six outlets lie within range but only five are pinned, so
        // the pins are capped at the nearest five.
        assertEquals(setOf(6, 7, 8, 9, 10), map.markers.map { it.tag }.toSet())
        // The camera is centred on the planted fix.
        assertEquals(-6.1754, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(listOf("Gambir", "Sarinah", "Senen", "Tanah Abang", "Cikini"), rows(finder, ResourceIds.recyclerViewNearest))

        map.clickMarker(map.markers.first { it.tag == 7 })
        val detail = shadowOf(finder).nextStartedActivity
        assertEquals(OutletDetailActivity::class.java.name, detail.component!!.className)
        // 0 is the default, so a missing "id" extra fails this check instead of passing by chance.
        assertEquals(7, detail.getIntExtra("id", 0))

        val search = finder.findViewById<EditText>(ResourceIds.searchEditText)
        // Two characters do not filter: "ba" appears in none of the Jakarta names, yet all four
        // areas stay listed.
        search.setText("ba")
        assertEquals(listOf("Bandung", "Jakarta Pusat", "Jakarta Selatan", "Jakarta Utara"), rows(finder, ResourceIds.recyclerView))
        search.setText("band")
        // "band" has four characters, so the filter applies and only Bandung is left.
        assertEquals(listOf("Bandung"), rows(finder, ResourceIds.recyclerView))
        // The info line of an area row counts its outlets, and Bandung holds Dago and Buah Batu.
        assertEquals("2 Outlets", finder.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)
            .findViewById<TextView>(ResourceIds.infoTextView).text.toString())
    }

    /** J51 on a device that holds no fix yet: the finder does not read the fix again and again. */
    @Test
    fun finderWithoutAFixStopsReading() {
        // The timestamp is saved before the activity exists, and no backend or fix is set up in
        // this test.
        ParticipationHelper.saveCurrentTimestamp(app, "outlet")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Only create() is called, without the rest of setup(), and no last known location is
        // planted.
        Robolectric.buildActivity(OutletActivity::class.java).create()
        // The test passes only if TestSupport.settles() reports true once the finder has been
        // created.
        assertTrue(TestSupport.settles())
    }

    /** J51's rule: an outlet 4.9 km away is pinned, one 5.1 km away is not. */
    @Test
    fun finderKeepsOnlyOutletsWithinFiveKm() {
        val finder = openFinder(-6.9147, 107.6098) // Bandung: Dago 4.9 km north, Buah Batu 5.1 km south
        // distinct() collapses repeated tags, so this checks that every marker belongs to outlet
        // 11 (Dago) and that none belongs to the 5.1 km outlet.
        assertEquals(listOf(11), finder.googleMap.markers.map { it.tag }.distinct())
        val list = finder.findViewById<RecyclerView>(ResourceIds.recyclerViewNearest)
        assertEquals(listOf("Dago"), rows(finder, ResourceIds.recyclerViewNearest))
        // The distance is shown with two decimals and a " km" suffix.
        assertEquals("4.90 km", list.getChildAt(0).findViewById<TextView>(ResourceIds.infoTextView).text.toString())
    }

    /** J52: an area found by the search lists its outlets, filtered by name from 3 characters; a row opens J53. */
    @Test
    fun areaListsItsOutletsFilteredByName() {
        val finder = openFinder(-6.1754, 106.8272)
        finder.findViewById<EditText>(ResourceIds.searchEditText).setText("band")
        // Called only for its layout step, so the row clicked next exists.
        rows(finder, ResourceIds.recyclerView)
        clickRow(finder, ResourceIds.recyclerView, 0)
        // The intent the finder started is passed straight to the area activity, so this checks
        // the extras it carries.
        val area = Robolectric.buildActivity(OutletListActivity::class.java, shadowOf(finder).nextStartedActivity).setup().get()
        assertEquals("Bandung", area.findViewById<TextView>(ResourceIds.areaNameTextView).text.toString())
        assertEquals(listOf("Dago", "Buah Batu"), rows(area, ResourceIds.recyclerView))
        val search = area.findViewById<EditText>(ResourceIds.searchEditText)
        search.setText("buah")
        assertEquals(listOf("Buah Batu"), rows(area, ResourceIds.recyclerView))
        clickRow(area, ResourceIds.recyclerView, 0)
        // Buah Batu is outlet 12.
        assertEquals(12, shadowOf(area).nextStartedActivity.getIntExtra("id", 0))
        // A mistyped name, then corrected: the list widens again.
        search.setText("dagoo")
        // "dagoo" matches no outlet name, so the list is empty.
        assertEquals(emptyList<String>(), rows(area, ResourceIds.recyclerView))
        search.setText("dago")
        assertEquals(listOf("Dago"), rows(area, ResourceIds.recyclerView))
        search.setText("bu")
        // Back to two characters, so no filter applies and both outlets return in their first
        // order.
        assertEquals(listOf("Dago", "Buah Batu"), rows(area, ResourceIds.recyclerView))
    }

    /** J53: the outlet's name, address, phone and first hours; tapping the address asks for directions. */
    @Test
    fun outletDetailShowsTheOutletAndStartsDirections() {
        // Starts the backend and plants a fix. The finder it returns is not used, because the
        // detail screen is built directly for outlet 11.
        openFinder(-6.1754, 106.8272)
        val intent = Intent(app, OutletDetailActivity::class.java).putExtra("id", 11)
        val detail = Robolectric.buildActivity(OutletDetailActivity::class.java, intent).setup().get()
        // Lets the detail data posted to the main looper reach the views before they are read.
        ShadowLooper.idleMainLooper()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("Dago", text(ResourceIds.outletNameTextView))
        assertEquals("Jl. Ir. H. Juanda No. 40, Bandung", text(ResourceIds.addressTextView))
        assertEquals("022-25000011", text(ResourceIds.phoneTextView))
        assertEquals("Buka setiap hari, 07:30 - 22:00", text(ResourceIds.openingHoursTextView))
        assertEquals(-6.8704, detail.googleMap.markers.single().position.latitude, 1e-9)

        detail.findViewById<View>(ResourceIds.addressTextView).performClick()
        val directions = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        // The destination in the directions link is the outlet's own latitude and longitude,
        // -6.8704,107.6098.
        assertEquals("http://maps.google.com/maps?&daddr=-6.8704,107.6098", directions.dataString)
    }

    /** J58: the page loads; danaid links are dropped, shopapp links leave for a new task, web links stay; Dana closes at the web host. */
    @Test
    fun webViewLoadsTheUrlAndAppliesItsLinkRules() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", "https://shop.example/faq")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals("https://shop.example/faq", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // true means the web view does not load the link itself. No activity is started either, so
        // the link is simply dropped.
        assertTrue(client.shouldOverrideUrlLoading(webView, "danaid://open?token=1"))
        assertEquals(null, shadowOf(page).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(webView, "shopapp://open/orders/5"))
        val external = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("shopapp://open/orders/5", external.dataString)
        // Compared with equals, so the intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, external.flags)
        // false hands the https link back to the web view to load itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/help"))

        // The web host is Server.apiUrl with "api/" removed. For example, an apiUrl ending in
        // "/api/" gives a host ending in "/payments/finish".
        val webHost = Server.apiUrl.replace("api/", "") + "payments/finish"
        client.onPageStarted(webView, webHost, null)
        // Without the payWithDana extra, reaching the web host does not close the page.
        assertFalse(page.isFinishing)
        // Copies the first intent, so the same url extra is kept and only the flag is added.
        val dana = Robolectric.buildActivity(WebViewActivity::class.java, Intent(intent).putExtra("payWithDana", true)).setup().get()
        val danaView = dana.findViewById<WebView>(R.id.webView)
        shadowOf(danaView).webViewClient.onPageStarted(danaView, "https://m.dana.example/pay", null)
        // A page on another host leaves the payment page open.
        assertFalse(dana.isFinishing)
        shadowOf(danaView).webViewClient.onPageStarted(danaView, webHost, null)
        // With the flag set, starting a page at the web host finishes the activity.
        assertTrue(dana.isFinishing)
    }

    /** J59: the extra picks the reward or the coupon section. */
    @Test
    fun termsShowTheSectionTheExtraAsksFor() {
        // Each pair links an intent extra to the only layout that should be visible when that
        // extra is true.
        for ((extra, shown) in listOf("rewardTermsAndCondition" to R.id.rewardTermsLayout, "couponsTermsAndCondition" to R.id.couponTermsLayout)) {
            val intent = Intent(app, TermsAndConditionActivity::class.java).putExtra(extra, true)
            val terms = Robolectric.buildActivity(TermsAndConditionActivity::class.java, intent).setup().get()
            for (section in listOf(R.id.rewardTermsLayout, R.id.couponTermsLayout)) {
                // The section that is not asked for must be GONE, not INVISIBLE.
                assertEquals(if (section == shown) View.VISIBLE else View.GONE, terms.findViewById<View>(section).visibility)
            }
        }
    }

    /** J60: the dialer, an email chooser to the guest address, and a social page in the web view. */
    @Test
    fun contactUsDialsMailsAndOpensSocialPages() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // Finds the view whose text is exactly the call-centre label and taps it.
        clickText(contact, contact.getString(R.string.call_centre))
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100", dial.dataString)

        clickText(contact, AppConstants.guestEmail)
        val chooser = shadowOf(contact).nextStartedActivity
        // The email is not sent directly; it is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser holds the real send intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The recipient array holds exactly one address, the guest email.
        assertEquals(listOf(AppConstants.guestEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        clickText(contact, contact.getString(R.string.instagram))
        val social = shadowOf(contact).nextStartedActivity
        // Social links open inside the app's own web view, with the address passed in the "url"
        // extra.
        assertEquals(WebViewActivity::class.java.name, social.component!!.className)
        assertEquals("https://www.instagram.com/examplestore/", social.getStringExtra("url"))
    }

    /** J61: FAQ, terms and privacy from Account, and the links of the registration form, open in the web view. */
    @Test
    fun externalPagesOpenInTheWebView() {
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // Each pair links a label shown on the Account screen to the URL its web view should
        // receive.
        for ((label, url) in listOf(R.string.faq to "https://shop.example/faq",
                R.string.terms_of_service to "https://shop.example/terms-and-conditions/",
                R.string.privacy_policy to "https://shop.example/privacy-policy/")) {
            clickText(account, account.getString(label))
            val page = shadowOf(account).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("url"))
        }

        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val tnc = register.findViewById<TextView>(R.id.tncTextView)
        // getSpans does not promise any order, so the spans are sorted by where they start, to
        // follow their order in the text.
        val links = (tnc.text as Spanned).let { text -> text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) } }
        val urls = links.map { link ->
            link.onClick(tnc)
            shadowOf(register).nextStartedActivity.getStringExtra("url")
        }
        // The terms link comes before the privacy link in the text.
        assertEquals(listOf("https://shop.example/terms-and-conditions/", "https://shop.example/privacy-policy/"), urls)
    }
}
