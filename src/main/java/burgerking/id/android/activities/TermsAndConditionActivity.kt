/*
 * Shows the terms screen with either the reward or the coupon section, chosen by two boolean
 * extras. The coupon check runs second, so when both are set the coupon section shows. With
 * neither set, the layout's own visibilities stay.
 */
package burgerking.id.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import burgerking.id.android.R
import kotlinx.android.synthetic.main.activity_terms_and_condition.*

class TermsAndConditionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)

        if (intent.getBooleanExtra("rewardTermsAndCondition", false)) {
            rewardTermsLayout.visibility = View.VISIBLE
            couponTermsLayout.visibility = View.GONE
        }

        if (intent.getBooleanExtra("couponsTermsAndCondition", false)) {
            rewardTermsLayout.visibility = View.GONE
            couponTermsLayout.visibility = View.VISIBLE
        }
    }

    fun closeOnClick(view : View) {
        finish()
    }
}
