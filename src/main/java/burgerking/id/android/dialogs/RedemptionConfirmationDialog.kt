/*
 * Confirms a stamp redemption for one reward and posts it to the stamps API. The reward id travels
 * through newInstance and the fragment arguments. onActivityCreated loads the reward locally,
 * fills its image, name, end date and stamp cost, and wires the close and redeem buttons. redeem
 * logs the exchange to analytics on both outcomes; on success it stores the returned voucher,
 * updates the saved stamp balance and opens RedemptionSuccessDialog. An insufficient_stamps error
 * opens InsufficientStampsDialog instead, and any other error goes to the shared handler; these
 * paths cast the context to RewardDetailActivity.
 */
package burgerking.id.android.dialogs

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import app.util.AnalyticsLogger
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.ErrorMapper
import app.util.JsonUtils
import app.util.PreferenceStore
import app.util.StampsApiRequest
import app.util.UserProfile
import burgerking.id.android.R
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.core.StampsEndPoint
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import io.realm.Realm
import app.network.ResponseListener
import org.json.JSONObject
import java.util.Date

class RedemptionConfirmationDialog : DialogFragment() {
  /**
   * Created in onActivityCreated, so redeem must not run before that.
   */
  lateinit var loadingDialog: LoadingDialog
  /**
   * Set by newInstance, and again from the arguments in onCreate. redeem sends it as "reward" in
   * the request body.
   */
  var rewardId: Int? = 0
  lateinit var reward: Reward
  /**
   * Receives the stamp balance from a successful redemption response.
   */
  lateinit var preferences: PreferenceStore

  companion object {
    fun newInstance(
        rewardId: Int
    ): RedemptionConfirmationDialog {
      val fragment = RedemptionConfirmationDialog()
      fragment.rewardId = rewardId
      // The system hands the arguments back when it recreates the dialog.
      fragment.arguments = bundleOf("rewardId" to rewardId)
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // getInt returns 0 when the key is absent, so arguments without rewardId yield id 0.
    arguments?.let { rewardId = it.getInt("rewardId") }
  }

  @SuppressLint("SetTextI18n")
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    loadingDialog = LoadingDialog(context!!)
    preferences = PreferenceStore(context!!)

    // Throws if rewardId is null or if no local reward has that id.
    reward = Reward.findById(rewardId!!)!!
    requireView().findViewById<SimpleDraweeView>(ResourceIds.rewardImage)
        .setImageURI(reward.landscapeUrl)

    requireView().findViewById<SimpleDraweeView>(ResourceIds.rewardImage).hierarchy.setPlaceholderImage(R.drawable.bg_empty_reward)

    requireView().findViewById<TextView>(ResourceIds.rewardNameTextView)
        .text = reward.name
    requireView().findViewById<TextView>(ResourceIds.validityTextView)
        .text = DateUtils.formatDate(reward.endDate, "d MMM yyyy")
    // The label is the formatted stampsToRedeem after "Redeem With ", and it ends in a trailing
    // space.
    requireView().findViewById<TextView>(ResourceIds.redeemTextView)
        .text = "Redeem With " + AppUtils.formatIntegerAmount(reward.stampsToRedeem) + " "

    requireView().findViewById<CardView>(ResourceIds.closeIcon).setOnClickListener { onCloseClicked(it) }
    requireView().findViewById<RelativeLayout>(ResourceIds.redeemLayout).setOnClickListener { onRedeemClicked(it)}
  }

  private fun onCloseClicked(view: View) {
    this.dismiss()
  }

  private fun onRedeemClicked(view: View) {
    this.redeem()
  }

  fun redeem() {
    loadingDialog.show()
    val body = JSONObject()
    // The store is sent as the constant 1 for every redemption.
    body.put("store", 1)
    body.put("reward", rewardId)
    body.put("use_html_terms_and_conditions", true)

    // This is captured before the request so that both analytics logs record when it was sent.
    val date = Date()
    val apiRequest =
        StampsApiRequest.buildPostRequest(context!!, "redemptions/redeem-reward", body)
    apiRequest.getAsJSONObject(object : ResponseListener {
      override fun onResponse(response: JSONObject) {
        // The success log passes 200 as a fixed status; it is not read from the response.
        AnalyticsLogger.logStampsRequest(
            StampsEndPoint.REDEEM_REWARD,
            apiRequest.url,
            JsonUtils.toMap(body),
            date,
            JsonUtils.toMap(response),
            200,
            UserProfile.getMobileNumber(context!!),
            UserProfile.getEmail(context!!)
        )
        loadingDialog.dismissSafely()

        val realm = Realm.getDefaultInstance()
        val voucherObject = response.getJSONObject("voucher")
        // The voucher is assigned inside the transaction lambda, so it has to be a nullable var
        // that is read afterwards.
        var voucher: Voucher? = null
        // Stores the redeemed voucher locally before showing it
        realm.executeTransaction { voucher = Voucher.Factory.createFromPayload(realm, voucherObject) }
        // Overwrites the saved "stamps" value. getJSONObject and getInt throw if membership or its
        // stamps field is missing.
        preferences.putInt("stamps", response.getJSONObject("membership").getInt("stamps"))
        val dialog = RedemptionSuccessDialog.newInstance(voucher!!)
        // It is shown through the activity's manager rather than this fragment's, so the success
        // dialog outlives this one once it is dismissed.
        dialog.show((context as RewardDetailActivity).supportFragmentManager, dialog.tag)

        dismiss()
      }

      override fun onError(anError: ANError?) {
        // anError!! throws if the library passes a null error.
        AnalyticsLogger.logStampsRequest(
            StampsEndPoint.REDEEM_REWARD,
            apiRequest.url,
            JsonUtils.toMap(body),
            date,
            ErrorMapper.toErrorMap(anError!!),
            anError.errorCode,
            UserProfile.getMobileNumber(context!!),
            UserProfile.getEmail(context!!)
        )
        loadingDialog.dismissSafely()
        // The error body is not always JSON, e.g. when no response was received
        val json = try {
          JSONObject(anError.errorBody)
        } catch (e: Exception) {
          null
        }
        // An unparsed body gives null here, which never equals the code, so those errors fall
        // through to the generic handler.
        if (json?.optString("error_code") == "insufficient_stamps") {
          // This dialog closes before the notice opens, so only the notice remains on screen.
          dismiss()
          val insufficientStampsDialog = InsufficientStampsDialog()
          insufficientStampsDialog.show((context as RewardDetailActivity).supportFragmentManager, insufficientStampsDialog.tag)
        } else {
          BaseApiRequest.handleError(context!!, anError)
        }
      }
    })
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.redemption_confirmation_dialog, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
