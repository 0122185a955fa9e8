/*
 * Robolectric tests of the app shell. One checks which screen the splash opens for each state of
 * the stored intro flag and session. The other checks that each item of MainActivity's bottom
 * navigation puts its fragment into R.id.content. The splash test sets PreferenceStore values
 * directly. The tab test logs in against a local Backend, because the tab screens make their own
 * requests.
 */
package burgerking.id.android

import android.view.View
import androidx.fragment.app.DialogFragment
import app.util.PreferenceStore
import burgerking.id.android.activities.IntroSliderActivity
import burgerking.id.android.activities.SplashscreenActivity
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.tabs.CouponTabsFragment
import burgerking.id.android.tabs.HomeFragment
import burgerking.id.android.tabs.OrderListFragment
import burgerking.id.android.tabs.RewardsFragment
import burgerking.id.android.tabs.ShakenWinFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    /**
     * A val is fine here: JUnit creates a new instance for each test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** J2: the splash routes by the intro flag and the session; the failed update check shows no force-update dialog. */
    @Test
    fun splashRoutesToIntroLoginOrMain() {
        // Builds a new splash on every call and idles 500 ms of looper time per poll, so delayed
        // routing can run. It returns null when nothing started within waitUntil's 5 s.
        fun next(): Class<*>? {
            val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
            var started: android.content.Intent? = null
            TestSupport.waitUntil {
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
                started = shadowOf(splash).nextStartedActivity
                started != null
            }
            // A force-update prompt would sit among the fragments as a DialogFragment, so none may
            // be present.
            assertTrue(splash.supportFragmentManager.fragments.none { it is DialogFragment })
            return started?.component?.className?.let { Class.forName(it) }
        }
        // Preferences persist between calls, so each step adds one condition: no flag gives the
        // intro, the flag gives login, the flag plus a session gives main.
        assertEquals(IntroSliderActivity::class.java, next())
        PreferenceStore(app).putBoolean("close_intro_slider", true)
        assertEquals(LoginActivity::class.java, next())
        PreferenceStore(app).putString("sessionKey", "a-session")
        assertEquals(MainActivity::class.java, next())
    }

    /** J4: each bottom tab puts its fragment into the content frame. */
    @Test
    fun mainOpensEachBottomTab() {
        // Started inside the test, with stop in finally, so the Backend is stopped even when an
        // assertion fails.
        val backend = TestSupport.startBackend()
        try {
            TestSupport.logIn(app, backend)
            // Location allowed, with no last fix on the device.
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Lets the first fragment transaction commit before checking for HomeFragment.
            ShadowLooper.idleMainLooper()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment)
            // The list ends on home, so leaving that tab and returning to it are both checked.
            for ((item, fragment) in listOf(R.id.navigation_order to OrderListFragment::class.java,
                    R.id.navigation_reward to RewardsFragment::class.java, R.id.navigation_shake to ShakenWinFragment::class.java,
                    R.id.navigation_menu to CouponTabsFragment::class.java, R.id.navigation_home to HomeFragment::class.java)) {
                main.findViewById<View>(item).performClick()
                ShadowLooper.idleMainLooper()
                // Compares exact classes, so a subclass of the expected fragment would not pass.
                assertEquals(fragment, main.supportFragmentManager.findFragmentById(R.id.content)!!.javaClass)
            }
        } finally {
            backend.stop()
        }
    }
}
