/*
 * Shows the outcome of one game play, built from the JSON string passed in the "data" extra, and
 * lets the user claim the won voucher, play again or jump to the coupon list. onCreate fills the
 * views from that JSON and may start an in-app review. onResume asks ParticipationHelper again
 * whether more plays are allowed and rearranges the buttons from its answer. The flags
 * canClaimReward and finishOnPlayAgain carry these answers to the click handlers. When a voucher
 * detail screen opened from here returns RESULT_OK, this screen returns RESULT_OK too, so its
 * caller can close as well.
 */
package burgerking.id.android.activities.games

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.ids.ResourceIds
import app.util.AnalyticsTracker
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.UserSessionHelper
import app.util.gameResultPage
import app.util.isDarkTheme

import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.dialogs.ClaimDialog
import burgerking.id.android.dialogs.GameConfirmationDialog
import burgerking.id.android.dialogs.GameVoucherDialog
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.UnableShakeDialog
import burgerking.id.android.models.Voucher

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import org.json.JSONObject

import pl.droidsonroids.gif.GifImageView

class GameResultActivity : AppCompatActivity() {

    lateinit var loadingDialog: LoadingDialog
    /**
     * Read from the "can_claim_reward" field in onCreate. It picks the claim artwork and decides
     * whether a claim click opens the voucher dialog or ClaimDialog.
     */
    private var canClaimReward: Boolean = false
    /**
     * Stays true unless onLimitReached runs with no claimable reward. After that, Play Again shows
     * UnableShakeDialog instead of returning to the game screen.
     */
    private var finishOnPlayAgain = true

    private val resultRequestCode = 1

    lateinit var voucherObject: JSONObject
    lateinit var reviewManager: ReviewManager

    lateinit var preferences: PreferenceStore

    /**
     * Looks a view up once and keeps it in viewCache. A null lookup is not stored, so it is
     * retried on the next call. viewCache is set by a property initializer, so it exists before
     * onCreate calls this.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache[id] == null) {
            findViewById<View?>(id).also { view -> view?.let { viewCache.put(id, it) } }
        }
        return viewCache[id]
    }

    private val viewCache = LinkedHashMap<Int, View>()

    fun openVoucherDetail(voucher: Voucher) {
        val intent = Intent(
            this,
            VoucherDetailActivity::class.java
        )
        intent.putExtra("id", voucher.id)
        // The request code lets onActivityResult recognise the result of this screen's own child.
        startActivityForResult(intent, resultRequestCode)
    }
    fun backOnClick(view: View) {
        finish()
    }

    fun claimLayoutOnClick(view: View) {
        if (canClaimReward) {
            val url = voucherObject.getString("landscape_picture_url")

            // The dialog gets the voucher's landscape picture URL. Once it reports a claimed
            // voucher, the claim is tracked and a confirmation dialog for that voucher's id is
            // stacked on top.
            val dialog = GameVoucherDialog.Factory.newInstance(url, object : GameVoucherDialog.ClaimCallback {
                override fun onVoucherClaimed(voucher: Voucher) {
                    AnalyticsTracker.voucherClaimedEvent(this@GameResultActivity)
                    val couponDialog = GameConfirmationDialog.newInstance(voucher.id)
                    couponDialog.show(supportFragmentManager, couponDialog.tag)
                }
            })

            dialog.show(supportFragmentManager, dialog.tag)

        } else {
            val dialog = ClaimDialog.newInstance(this)
            dialog.show(supportFragmentManager, dialog.tag)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passing RESULT_OK back lets ShakeToWinActivity, which started this screen with its own
        // request code, close itself too.
        if (resultCode == RESULT_OK && requestCode == resultRequestCode) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * super is not called, so Back never leaves this screen; the user has to go through the claim
     * or play-again buttons.
     */
    override fun onBackPressed() {
        Toast.makeText(this, "Please claim the voucher or play again", Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_result)

        loadingDialog = LoadingDialog(this)

        // The name, picture URL and claim flag used below all come from this one JSON string.
        voucherObject = JSONObject(intent.getStringExtra("data"))
        canClaimReward = voucherObject.getBoolean("can_claim_reward")

        if (canClaimReward) {
            (findViewCached(ResourceIds.claimLayout) as ImageView).setImageResource(R.mipmap.small_claim)
        } else {
            (findViewCached(ResourceIds.claimLayout) as ImageView).setImageResource(R.mipmap.empty_claim)
        }

        (findViewCached(ResourceIds.backgroundImage) as SimpleDraweeView).setImageURI(gameResultPage)

        // In dark theme only the text colours and the background gif change; otherwise the layout
        // defaults stay.
        if (isDarkTheme) {
            (findViewCached(ResourceIds.gifImageView) as GifImageView).setImageResource(R.mipmap.gif_dark_bg)
            (findViewCached(ResourceIds.nameTextView) as TextView).setTextColor(resources.getColor(R.color.white))
            (findViewCached(ResourceIds.totalRemainingTextView) as TextView).setTextColor(resources.getColor(R.color.white))
        }

        (findViewCached(ResourceIds.validityTextView) as TextView).text = DateUtils.formatDate(DateUtils.startOfToday(), "d MMM yyyy")

        (findViewCached(ResourceIds.imageView) as SimpleDraweeView).hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        (findViewCached(ResourceIds.imageView) as SimpleDraweeView).setImageURI(voucherObject.getString("landscape_picture_url"))

        (findViewCached(ResourceIds.nameTextView) as TextView).text = voucherObject.getString("name")

        preferences = PreferenceStore(this)

        // The flag is written only after launchReviewFlow completes. A failed review request
        // leaves it false, so the review is tried again on the next onCreate.
        if (!preferences.getBoolean("inAppReviewShown")){
            reviewManager = ReviewManagerFactory.create(this)
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful){

                    val flow = reviewManager.launchReviewFlow(this, task.result)
                    flow.addOnCompleteListener {
                        Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_SHORT).show()
                        preferences.putBoolean("inAppReviewShown", true)
                    }
                }

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a dialog or a child screen refreshes the
        // remaining-plays state.
        loadingDialog.show()
        ParticipationHelper.checkCanParticipate(this, object : ParticipationHelper.ParticipationListener {
            override fun onCanParticipate(response: JSONObject) {
                // A callback can arrive after the screen has begun finishing; in that case the
                // view and dialog work is skipped.
                if (isFinishing) {
                    return
                }

                loadingDialog.dismissSafely()
                (findViewCached(ResourceIds.totalRemainingTextView) as TextView).setText("${UserSessionHelper.getShakesRemaining(this@GameResultActivity)} KESEMPATAN LAGI")

            }

            override fun onError() {
                if (isFinishing) {
                    return
                }

                loadingDialog.dismissSafely()

                AlertDialog.Builder(this@GameResultActivity)
                    .setMessage("Sorry, we had trouble to processing your request, please try again later.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        val intent = Intent(this@GameResultActivity, MainActivity::class.java)
                        // Clearing the task drops this screen and the game screen beneath it,
                        // leaving a fresh MainActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                    .show()
            }

            override fun onLimitReached() {
                if (isFinishing) {
                    return
                }

                loadingDialog.dismissSafely()

                // If a reward can still be claimed, the play-again row is swapped for the
                // no-shakes image. If not, Play Again stays but opens UnableShakeDialog, and the
                // see-coupon button appears.
                if (canClaimReward) {
                    (findViewCached(ResourceIds.haveRemainingShakeLayout) as LinearLayout).visibility = View.GONE
                    (findViewCached(ResourceIds.noShakesLayout) as ImageView).visibility = View.VISIBLE
                } else {
                    finishOnPlayAgain = false
                    (findViewCached(ResourceIds.totalRemainingTextView) as TextView).visibility = View.GONE
                    (findViewCached(ResourceIds.haveRemainingShakeLayout) as LinearLayout).visibility = View.VISIBLE
                    (findViewCached(ResourceIds.seeCouponLayout) as ImageView).visibility = View.VISIBLE
                    (findViewCached(ResourceIds.playAgainLayout) as ImageView).setImageResource(R.mipmap.empty_shake)
                }
            }

        })
    }

    fun playAgainOnClick(view: View) {
        // finish() returns without setting a result, so the game screen gets RESULT_CANCELED,
        // stays open and re-checks availability in its onResume.
        if (finishOnPlayAgain) {
            finish()
        } else {
            val dialog = UnableShakeDialog.newInstance(this)
            dialog.show(supportFragmentManager, dialog.tag)
        }
    }

    fun seeCouponLayoutOnClick(view: View) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("gotoCouponIndex", true)
        // The "gotoCouponIndex" extra asks MainActivity to open its coupon view; the flags clear
        // the whole game stack first.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
