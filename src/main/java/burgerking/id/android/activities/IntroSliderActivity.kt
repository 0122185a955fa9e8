/*
 * Runs the onboarding pager. On creation it logs a tutorial-completed event through Branch, fills
 * a ViewPager with six slide layouts and ties a dot indicator to that pager. The join button
 * either just closes the screen or opens login and records in PreferenceStore that the slider was
 * dismissed.
 */
package burgerking.id.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.ids.ResourceIds
import app.adapters.OnboardingPagerAdapter
import app.util.AppUtils
import app.util.PreferenceStore
import burgerking.id.android.R
import burgerking.id.android.activities.auth.login.LoginActivity
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import me.relex.circleindicator.CircleIndicator

class IntroSliderActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any click can arrive, and written only by joinNowOnClick.
     */
    lateinit var preference: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_slider)
        preference = PreferenceStore(this)

        // Because the event is built and logged in onCreate, it is sent each time this activity is
        // created, not when the last slide is reached.
        val branchObject = AppUtils.createBranchObject("Complete Tutorial", "User complete tutorial", "CompleteTutorial")

        BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_TUTORIAL)
                .addContentItems(branchObject)
                .logEvent(this)

        // The adapter gets the layouts in this order, so array order is slide order, and a new
        // slide needs its layout added here.
        val layouts = intArrayOf(R.layout.slider1, R.layout.slider2, R.layout.slider3, R.layout.slider4, R.layout.slider5, R.layout.slider6)

        val pager = findViewById<ViewPager>(ResourceIds.viewPager)

        pager.adapter = OnboardingPagerAdapter(this, layouts)

        // This has to follow the adapter assignment so that the indicator can read the page count;
        // it looks up the same ViewPager again.
        findViewById<CircleIndicator>(ResourceIds.circleIndicator).setViewPager(findViewById(ResourceIds.viewPager))
    }

    fun joinNowOnClick(view: View) {
        // With openFromProfile true the screen only closes, without opening login or writing the
        // flag.
        if (intent.getBooleanExtra("openFromProfile", false)) {
            finish()
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            // The "close_intro_slider" flag is set only on this path.
            preference.putBoolean("close_intro_slider", true)
            finish()
        }
    }
}
