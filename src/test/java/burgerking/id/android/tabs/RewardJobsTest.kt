/*
 * Runs Robolectric tests on the rewards tab, reward redemption, stamp history, the shake tab and
 * the shake-to-win game, using a local Backend that setUp starts and tearDown stops for every
 * test. Each test builds real activities, clicks their views and idles the main looper so that
 * posted work and fragment transactions finish. It uses TestSupport.waitUntil to wait for anything
 * that depends on a network reply. Assertions check three places: the backend's request log and
 * user record, PreferenceStore, and Realm through Voucher.Factory. The helpers build on each
 * other: main waits for the home fetch, rewardsTab and redeem start from it, and shakeToPlay
 * returns the intent that result opens.
 */
package burgerking.id.android.tabs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.PreferenceStore
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.activities.games.GameResultActivity
import burgerking.id.android.activities.games.ShakeToWinActivity
import burgerking.id.android.activities.my_activities.ActivityIndexActivity
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.dialogs.ClaimDialog
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.GameConfirmationDialog
import burgerking.id.android.dialogs.GameVoucherDialog
import burgerking.id.android.dialogs.HowToPlayDialog
import burgerking.id.android.dialogs.InsufficientStampsDialog
import burgerking.id.android.dialogs.RedemptionConfirmationDialog
import burgerking.id.android.dialogs.RedemptionSuccessDialog
import burgerking.id.android.dialogs.UnableShakeDialog
import burgerking.id.android.models.StampsActivity
import burgerking.id.android.models.Voucher
import backend.Backend
import io.realm.Realm
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** J45-J50: rewards, redemption, stamp history and the shake-to-win game against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RewardJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * A getter, so it reads the backend's first user again on every access; assertions then see
     * the server's state after the requests, such as stamps falling from 12 to 2.
     */
    private val user get() = backend.users().first()

    @Before
    fun setUp() {
        // The backend must exist before logIn, which receives it; the Realm wipe comes after, so
        // no stored rows from a previous test reach the screens.
        backend = TestSupport.startBackend()
        TestSupport.logIn(app, backend)
        // The in-memory Realm outlives a test; each test starts from a fresh backend and an empty store.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Counts the log entries that end with the path, so a count of 1 after two visits shows the
     * second visit was served from the store.
     */
    private fun requests(path: String) = backend.log.count { it.endsWith(path) }

    /**
     * Looks only at the activity's top-level fragments and returns null when none matches, which
     * lets tests poll with != null; dialogs shown by a child fragment have to be looked up in that
     * fragment's childFragmentManager.
     */
    private inline fun <reified T : DialogFragment> FragmentActivity.dialog(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** The main screen after its home fetch, which stores the stamps and shakes of the user. */
    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both conditions are needed: seeing the home request alone could pass before the response
        // has written the user's stamps into PreferenceStore.
        assertTrue(TestSupport.waitUntil { requests("api/home") > 0 && PreferenceStore(app).getInt("stamps") == user.getInt("stamps") })
        return main
    }

    private fun rewardsTab(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.navigation_reward).performClick()
        // Idling commits the tab's fragment transaction, so the recycler view looked up next
        // belongs to the rewards tab.
        ShadowLooper.idleMainLooper()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(TestSupport.waitUntil { list.adapter!!.itemCount > 0 })
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // in the tests would return null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun redeem(rewardId: Int): RewardDetailActivity {
        // The rewards tab runs first so that the rewards fetch has filled the store the detail
        // screen loads the reward from by id.
        rewardsTab(main())
        val detail = Robolectric.buildActivity(RewardDetailActivity::class.java, Intent(app, RewardDetailActivity::class.java).putExtra("id", rewardId)).setup().get()
        // single() fails if no view, or more than one view, shows the redeem label.
        val redeem = ArrayList<View>().also { detail.window.decorView.findViewsWithText(it, detail.getString(R.string.redeem), View.FIND_VIEWS_WITH_TEXT) }
        redeem.single().performClick()
        ShadowLooper.idleMainLooper()
        // Confirms in the dialog and returns without waiting for the server, so each caller polls
        // for the dialog it expects.
        detail.dialog<RedemptionConfirmationDialog>()!!.requireView().findViewById<View>(R.id.redeemLayout).performClick()
        return detail
    }

    @Test
    fun rewardsTabShowsStampsAndSeededRewardsAndARowOpensTheDetail() {
        val main = main()
        val list = rewardsTab(main)
        // The stamp count comes from the home fetch that main() waited for.
        assertEquals("12", main.findViewById<TextView>(R.id.pointTextView).text.toString())
        // The two seeded stamp vouchers, cheapest first.
        assertEquals(2, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a later call returns
        // the next launch.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(RewardDetailActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("id", 0))
        // Within the 300 s cooldown the tab shows what is stored and asks the server nothing.
        main.findViewById<View>(R.id.navigation_home).performClick()
        rewardsTab(main)
        // The second visit stays inside the cooldown, so the whole test makes exactly one rewards
        // request.
        assertEquals(1, requests("crm/rewards"))
    }

    @Test
    fun aRewardsFetchThatFailsAfterLeavingTheTabOnlyShowsItsError() {
        val main = main()
        // The latch holds the rewards response back until the user has left the tab; the 5-second
        // timeout keeps a stuck route from blocking the backend forever.
        val gate = CountDownLatch(1)
        backend.route("crm/rewards") { gate.await(5, TimeUnit.SECONDS); backend.error(500, "server_error", "Server sedang sibuk") }
        main.findViewById<View>(R.id.navigation_reward).performClick()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.navigation_home).performClick()
        ShadowLooper.idleMainLooper()
        gate.countDown()
        // After the delayed 500 arrives, the error dialog must still reach the main activity even
        // though the rewards tab is gone.
        assertTrue(TestSupport.waitUntil { main.dialog<ConfirmationDialog>() != null })
    }

    @Test
    fun redeemingDeductsStampsSavesTheVoucherAndOpensIt() {
        val detail = redeem(1)
        assertTrue(TestSupport.waitUntil { detail.dialog<RedemptionSuccessDialog>() != null })
        // Reward 1 costs 12 − 2 = 10 stamps; the server and the local store both have to show the
        // deduction.
        assertEquals(2, user.getInt("stamps"))
        assertEquals(2, PreferenceStore(app).getInt("stamps"))
        val success = detail.dialog<RedemptionSuccessDialog>()!!
        assertTrue(Voucher.Factory.findById(success.voucher.id)!!.code!!.startsWith("STAMP-"))
        success.requireView().findViewById<View>(R.id.okButtonOnClick).performClick()
        // The OK button's intent goes to MainActivity, so the test builds that activity from it
        // and expects it to forward to the voucher detail with the same id.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(VoucherDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(success.voucher.id, opened.getIntExtra("id", 0))
    }

    @Test
    fun redeemingWithTooFewStampsShowsInsufficientStamps() {
        // Reward 2 costs more than the user's 12 stamps.
        val detail = redeem(2)
        assertTrue(TestSupport.waitUntil { detail.dialog<InsufficientStampsDialog>() != null })
        // The confirmation dialog is dismissed, and neither the server nor the stored stamp count
        // changes.
        assertEquals(null, detail.dialog<RedemptionConfirmationDialog>())
        assertEquals(12, user.getInt("stamps"))
        assertEquals(12, PreferenceStore(app).getInt("stamps"))
    }

    /** J46: the confirmation and then the success dialog, each rebuilt by the system (e.g. a rotation), keep their reward and voucher. */
    @Test
    fun redemptionDialogsRecreatedKeepTheirRewardAndVoucher() {
        rewardsTab(main())
        val controller = Robolectric.buildActivity(RewardDetailActivity::class.java, Intent(app, RewardDetailActivity::class.java).putExtra("id", 1)).setup()
        val redeem = ArrayList<View>().also { controller.get().window.decorView.findViewsWithText(it, app.getString(R.string.redeem), View.FIND_VIEWS_WITH_TEXT) }
        redeem.single().performClick()
        ShadowLooper.idleMainLooper()
        // recreate() destroys and rebuilds the activity, so the fragment manager restores the
        // confirmation dialog from saved state; idling completes that restore before the click.
        val detail = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        detail.dialog<RedemptionConfirmationDialog>()!!.requireView().findViewById<View>(R.id.redeemLayout).performClick()
        assertTrue(TestSupport.waitUntil { detail.dialog<RedemptionSuccessDialog>() != null })
        assertEquals(2, user.getInt("stamps"))
        // A second recreate, this time with the success dialog showing; the restored dialog has to
        // keep its voucher.
        val again = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        val success = again.dialog<RedemptionSuccessDialog>()!!
        success.requireView().findViewById<View>(R.id.okButtonOnClick).performClick()
        // The OK intent carries the voucher under "voucherID", the extra the main screen turns
        // into the voucher detail launch.
        assertTrue(Voucher.Factory.findById(shadowOf(again).nextStartedActivity.getIntExtra("voucherID", 0))!!.code!!.startsWith("STAMP-"))
    }

    @Test
    fun stampHistoryListsTheUsersActivitiesNewestFirstWithA600SecondCooldown() {
        val history = Robolectric.buildActivity(ActivityIndexActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Two seeded activities belong to the user; haveDataLayout is shown only once there are
        // rows.
        assertTrue(TestSupport.waitUntil { list.adapter!!.itemCount == 2 })
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.haveDataLayout).visibility)
        // A second screen built within the cooldown must not send another activities request.
        Robolectric.buildActivity(ActivityIndexActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(1, requests("crm/activities"))
        // Nothing stored and the cooldown not over: no load runs, and no loading dialog waits for one.
        Realm.getDefaultInstance().executeTransaction { StampsActivity.findActiveStamps().deleteAllFromRealm() }
        Robolectric.buildActivity(ActivityIndexActivity::class.java).setup()
        // With the store empty and the cooldown still running, no load starts, so a loading dialog
        // would never be dismissed; the test checks that none is showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, requests("crm/activities"))

        // A newer activity comes with a refresh: it goes before the stored ones.
        backend.data.getJSONArray("stamp_activities").put(JSONObject(backend.data.getJSONArray("stamp_activities").getJSONObject(0).toString())
            .put("id", 3).put("name", "Transaksi Rp 60.000").put("created_timestamp", 1717387200))
        // refreshActivities fetches again even though the cooldown is still running, and the list
        // grows to three.
        ActivityIndexActivity.refreshActivities(history)
        assertTrue(TestSupport.waitUntil { list.adapter!!.itemCount == 3 })
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The new activity comes first, ahead of the two stored ones, which keep their order.
        assertEquals(listOf("Transaksi Rp 60.000", "Bonus member baru", "Transaksi Rp 120.000"),
            (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() })
    }

    @Test
    fun shakeTabShowsShakesLeftAndPlayOpensTheGame() {
        val main = main()
        main.findViewById<View>(R.id.navigation_shake).performClick()
        ShadowLooper.idleMainLooper()
        // The number of shakes left comes from the home fetch.
        assertEquals("3 KESEMPATAN LAGI", main.findViewById<TextView>(R.id.totalRemainingTextView).text.toString())
        // Its background is the configured one (Remote Config's event), served by the stand-in.
        assertTrue(TestSupport.waitUntil { backend.log.contains("GET img/game-tab.png") })
        main.findViewById<View>(R.id.imageButton).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentById(R.id.content)!!
        // HowToPlayDialog is shown by the tab fragment, so it sits in the tab's child fragment
        // manager and not in the activity's.
        val howTo = tab.childFragmentManager.fragments.filterIsInstance<HowToPlayDialog>().single()
        howTo.dialog!!.findViewById<View>(R.id.playButton).performClick()
        assertEquals(ShakeToWinActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Five strong accelerometer readings, half a second and more apart, start a play. */
    private fun shakeToPlay(): Intent {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The accelerometer has to be registered with the shadow SensorManager before the game
        // activity is built, or the activity would find no sensor to listen to.
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        shadowOf(sensors).addSensor(accelerometer)
        val game = Robolectric.buildActivity(ShakeToWinActivity::class.java).setup().get()
        assertTrue(TestSupport.waitUntil { requests("api/home") > 0 })
        repeat(5) {
            // Advancing the main looper's clock by 600 ms before each reading keeps the readings
            // more than half a second apart.
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
            // Each reading has x = 30 and z = 9.8; the timestamp comes from System.nanoTime.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 0f, 9.8f))
                .setTimestamp(System.nanoTime()).build())
        }
        var started: Intent? = null
        // Polls until the game starts an activity and keeps that intent in started.
        assertTrue(TestSupport.waitUntil { shadowOf(game).nextStartedActivity?.also { started = it } != null })
        return started!!
    }

    /**
     * The result screen is built from the play's intent, whose "data" extra holds the server's
     * play response as JSON.
     */
    private fun result(data: Intent) = Robolectric.buildActivity(GameResultActivity::class.java, data).setup().get()

    @Test
    fun shakingPlaysAndOpensTheResult() {
        val started = shakeToPlay()
        assertEquals(GameResultActivity::class.java.name, started.component!!.className)
        // A single play increments game_plays on the server exactly once.
        assertEquals(1, user.getInt("game_plays"))
        assertTrue(JSONObject(started.getStringExtra("data")!!).has("can_claim_reward"))
    }

    @Test
    fun atTheDailyLimitTheGameReturnsToMain() {
        // With a daily limit of 0, the game screen shows an AlertDialog on opening, and no play
        // request is ever sent.
        backend.data.getJSONArray("games").getJSONObject(0).put("daily_participation_limit", 0)
        val game = Robolectric.buildActivity(ShakeToWinActivity::class.java).setup().get()
        // The lambda reads the latest dialog again on each call; the as? cast gives null while the
        // latest dialog is not an AlertDialog.
        val limit = { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertTrue(TestSupport.waitUntil { limit()?.isShowing == true })
        assertEquals(0, PreferenceStore(app).getInt("shakesRemaining"))
        limit()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertEquals(0, requests("api/games/play"))
    }

    @Test
    fun aWinIsClaimedAndOpensTheVoucher() {
        // A win_chance of 1.0 makes the play a win, which the claim path needs.
        backend.data.getJSONArray("games").getJSONObject(0).put("win_chance", 1.0)
        val result = result(shakeToPlay())
        // The result screen's own participation check has answered.
        TestSupport.waitUntil { result.findViewById<TextView>(R.id.totalRemainingTextView).text.endsWith("KESEMPATAN LAGI") }
        result.findViewById<View>(R.id.claimLayout).performClick()
        ShadowLooper.idleMainLooper()
        // The first claim button belongs to GameVoucherDialog and asks the server to claim;
        // GameConfirmationDialog then shows the saved voucher.
        result.dialog<GameVoucherDialog>()!!.requireView().findViewById<View>(R.id.claimButton).performClick()
        assertTrue(TestSupport.waitUntil { result.dialog<GameConfirmationDialog>()?.isResumed == true })
        assertEquals(0, PreferenceStore(app).getInt("shakesRemaining"))
        val voucher = Voucher.Factory.findById(result.dialog<GameConfirmationDialog>()!!.voucherId)!!
        assertTrue(voucher.code!!.startsWith("SHAKE-"))
        assertTrue(user.getBoolean("game_claimed"))
        // The confirmation dialog's claim button opens the voucher detail with the voucher's id.
        result.dialog<GameConfirmationDialog>()!!.requireView().findViewById<View>(R.id.claimButton).performClick()
        val started = shadowOf(result).nextStartedActivity
        assertEquals(VoucherDetailActivity::class.java.name, started.component!!.className)
        assertEquals(voucher.id, started.getIntExtra("id", 0))
    }

    @Test
    fun aLossShowsClaimDialogAndAtTheLimitPlayAgainIsRefusedAndSeeCouponOpensCoupons() {
        // A loss with a limit of 1: the only play of the day is used, so play again must be
        // refused.
        backend.data.getJSONArray("games").getJSONObject(0).put("win_chance", 0.0).put("daily_participation_limit", 1)
        val result = result(shakeToPlay())
        result.findViewById<View>(R.id.claimLayout).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(result.dialog<ClaimDialog>())
        // The one play of the day is used: play again is refused, and "see coupon" shows.
        assertTrue(TestSupport.waitUntil { result.findViewById<View>(R.id.seeCouponLayout).visibility == View.VISIBLE })
        result.findViewById<View>(R.id.playAgainLayout).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(result.dialog<UnableShakeDialog>())
        // Refusing only shows UnableShakeDialog; the screen stays open.
        assertFalse(result.isFinishing)
        result.findViewById<View>(R.id.seeCouponLayout).performClick()
        // See coupon's intent goes to MainActivity, which has to open on the coupon tabs.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is CouponTabsFragment)
    }

    /** J50: OK on the loss's dialog and on the limit's dialog, each rebuilt by the system (e.g. a rotation), closes the screen with OK. */
    @Test
    fun claimAndUnableShakeDialogsRecreatedStillCloseTheScreenWithOk() {
        backend.data.getJSONArray("games").getJSONObject(0).put("win_chance", 0.0).put("daily_participation_limit", 1)
        val data = shakeToPlay()
        // Each pass builds a fresh result screen from the same play intent, so the first dialog's
        // finish does not affect the second pass.
        for (layout in listOf(R.id.claimLayout, R.id.playAgainLayout)) {
            val controller = Robolectric.buildActivity(GameResultActivity::class.java, data).setup()
            assertTrue(TestSupport.waitUntil { controller.get().findViewById<View>(R.id.seeCouponLayout).visibility == View.VISIBLE })
            controller.get().findViewById<View>(layout).performClick()
            ShadowLooper.idleMainLooper()
            val result = controller.recreate().get()
            ShadowLooper.idleMainLooper()
            // Exactly one of the two dialogs must survive the rebuild; single fails if there are
            // none or both.
            val dialog = result.supportFragmentManager.fragments.single { it is ClaimDialog || it is UnableShakeDialog }
            dialog.requireView().findViewById<View>(R.id.okButtonOnClick).performClick()
            assertTrue(result.isFinishing)
            // Pressing OK on either restored dialog finishes the screen with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        }
    }
}
