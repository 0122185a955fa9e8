// Accessors for layout activity_terms_and_condition, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_terms_and_condition

import android.app.Activity
import android.view.View
import burgerking.id.android.R

/**
 * Each read calls findViewById anew and caches nothing, so the activity's content view must be set
 * before the first read.
 */
val Activity.couponTermsLayout: View get() = findViewById(R.id.couponTermsLayout)
val Activity.rewardTermsLayout: View get() = findViewById(R.id.rewardTermsLayout)
