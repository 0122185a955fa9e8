/*
 * Shows one reward and starts its redemption. onCreate loads the Reward named by the "id" extra
 * and binds its image, name, description, stamp cost and terms. It then adds a scroll listener
 * that shows or hides a floating toolbar. The redeem button opens a confirmation dialog for the
 * same id.
 */
package burgerking.id.android.activities.rewards

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import app.ids.ResourceIds
import app.util.AppUtils
import burgerking.id.android.R
import burgerking.id.android.dialogs.RedemptionConfirmationDialog
import burgerking.id.android.models.Reward
import com.facebook.drawee.view.SimpleDraweeView

class RewardDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before bindRewardViews, which reads it.
     */
    lateinit var reward: Reward

    private fun bindRewardViews() {

        findViewById<SimpleDraweeView>(ResourceIds.rewardImage).setImageURI(reward.imageUrl)
        findViewById<SimpleDraweeView>(ResourceIds.rewardImage).hierarchy.setPlaceholderImage(2131165458)
        findViewById<TextView>(ResourceIds.rewardNameTextView).text = reward.name
        findViewById<TextView>(ResourceIds.descriptionTextView).text = reward.description
        // The cost shown is the reward's stampsToRedeem, formatted by
        // AppUtils.formatIntegerAmount.
        findViewById<TextView>(ResourceIds.pointTextView).text = AppUtils.formatIntegerAmount(reward.stampsToRedeem)

        // The assertion requires terms to be non-null; empty terms hide the whole terms section
        // instead of showing a blank heading.
        if (reward.terms!!.isEmpty()) {
            findViewById<LinearLayout>(ResourceIds.termsLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ResourceIds.termsLayout).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.termsAndConditionTextView).text = reward.terms
        }
    }

    fun backIconOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reward_detail)

        reward = Reward.findById(intent.getIntExtra("id", 0))!!

        bindRewardViews()

        // toggle the floating toolbar by vertical scroll position
        findViewById<NestedScrollView>(ResourceIds.nestedScrollView).setOnScrollChangeListener { v, x, y, oldX, oldY ->
            if (y == 0) {
                // The toolbar hides only at the very top.
                findViewById<CardView>(ResourceIds.floatingToolbar).visibility = View.GONE
            }

            // The toolbar shows from 145 pixels down. Between 1 and 144 its visibility is left as
            // it was, so scrolling back from 200 to 100 keeps it visible until y reaches 0.
            if (y >= 145) {
                findViewById<CardView>(ResourceIds.floatingToolbar).visibility = View.VISIBLE
            }

        }

    }

    fun redeemOnClick(view: View) {
        // The id is read again from the intent rather than from reward; without the extra both
        // calls get 0.
        val dialog = RedemptionConfirmationDialog.newInstance(intent.getIntExtra("id", 0))
        dialog.show(supportFragmentManager, dialog.tag)
    }
}
