/*
 * Shows a promotional pop-up described by a PopUp model, either as a full-size image or as a
 * title, text and image, and runs the pop-up's action when either action button is tapped.
 * performAction branches on the action type. Web links open WebViewActivity. Reward and voucher
 * targets are looked up in Realm by numeric id, fetched from the stamps API when they are not
 * stored yet, and then opened in their detail screens. Claim actions open ClaimVoucherActivity. A
 * missing or non-numeric target falls back to selecting a bottom-navigation tab in MainActivity.
 * The host context is captured in onViewCreated so detail screens can still be started from
 * network callbacks after the dialog has closed.
 */
package burgerking.id.android.dialogs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import app.util.BaseApiRequest
import app.util.StampsApiRequest
import app.util.UserProfile
import app.util.hide
import app.util.show
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.activities.vouchers.ClaimVoucherActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.models.PopUp
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import com.facebook.drawee.drawable.ScalingUtils
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class PopUpDialog : DialogFragment() {
    /**
     * Assigned only by newInstance and read by every lifecycle method and by performAction, so the
     * dialog must be created through the factory.
     */
    lateinit var popUp: PopUp
    /**
     * Captured while attached. Once the dialog is dismissed, context returns null, but the fetch
     * callbacks still start activities through this field.
     */
    lateinit var parentContext: Context

    companion object Factory {
        fun newInstance(popUp: PopUp): PopUpDialog {
            val dialog = PopUpDialog()
            dialog.popUp = popUp

            return dialog
        }

        private fun onRewardFetched(dialog: PopUpDialog, reward: Reward) {
            dialog.openRewardDetail(reward)
        }

        private fun onVoucherFetched(dialog: PopUpDialog, voucher: Voucher) {
            dialog.openVoucherDetail(voucher)
        }

        private fun onCloseClicked(dialog: PopUpDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Both action buttons, one per layout, lead to the same performAction.
         */
        private fun onActionClicked(dialog: PopUpDialog, view: View) {
            dialog.performAction()
        }

        private fun onActionFullClicked(dialog: PopUpDialog, view: View) {
            dialog.performAction()
        }
    }

    /**
     * Casts the host to MainActivity before branching, so every action type requires that host.
     * Most branches end with the dismiss at the bottom; only the REWARD and VOUCHER branches with
     * no target return early and leave the dialog open.
     */
    fun performAction() {
        val activity = context as MainActivity

        when (popUp.getActionTypeEnum()) {
            PopUp.ActionType.WEBLINK -> {
                val intent = Intent(context!!, WebViewActivity::class.java)
                // The user's mobile number is appended as a query parameter; for example, a target
                // of promo/page becomes promo/page?mobile_number= followed by the number.
                intent.putExtra("url", "${popUp.actionTarget}?mobile_number=${UserProfile.getMobileNumber(requireContext())}")
                startActivity(intent)
            }
            PopUp.ActionType.REWARD -> {
                if (popUp.actionTarget == null) {
                    activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_reward
                    // Only switches the tab; the dialog stays open
                    return
                } else {
                    try {
                        // A numeric target such as "42" becomes the reward id 42; text such as
                        // "abc" throws NumberFormatException and falls back to the rewards tab
                        // below.
                        val rewardId = popUp.actionTarget!!.toInt()

                        val reward = Reward.findById(rewardId)
                        if (reward == null) {
                            // The fetch is asynchronous, so the dismiss at the end of
                            // performAction runs before the response arrives; the response path
                            // then relies on parentContext.
                            fetchReward(activity, rewardId)
                        } else {
                            openRewardDetail(reward)
                        }
                    } catch (exception: NumberFormatException) {
                        activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_reward
                    }
                }
            }
            PopUp.ActionType.VOUCHER -> {
                if (popUp.actionTarget == null) {
                    activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_menu
                    // Only switches the tab; the dialog stays open
                    return
                } else {
                    try {
                        // The target is a template id, so the lookup matches a stored voucher's
                        // template rather than its own id.
                        val templateId = popUp.actionTarget!!.toInt()

                        val voucher = Voucher.findByTemplateId(templateId)
                        if (voucher == null) {
                            fetchVoucher(activity, templateId)
                        } else {
                            openVoucherDetail(voucher)
                        }
                    } catch (exception: NumberFormatException) {
                        activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_menu
                    }
                }
            }
            PopUp.ActionType.CLAIM_VOUCHER -> {
                // Starts the activity through parentContext, the same context used by the detail
                // screens.
                val intent = Intent(parentContext, ClaimVoucherActivity::class.java)
                parentContext.startActivity(intent)
            }
            else -> {}
        }
        // Runs after synchronous actions and after a fetch has started, so the pop-up closes
        // either way.
        dismiss()
    }

    /**
     * Must be called while the dialog is attached because the loading dialog and request take
     * context!!; performAction calls it before dismissing. Saves the whole rewards list from the
     * response and then looks for the requested id among the stored rewards.
     */
    fun fetchReward(activity: MainActivity, rewardId: Int) {
        val loadingDialog = LoadingDialog(context!!)
        loadingDialog.show()

        val params = JSONObject()
        params.put("merchant", 1)
        params.put("image_size", "size_800")

        val request = StampsApiRequest.buildGetRequest(context!!, "rewards/", params)
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError?) {
                BaseApiRequest.handleError(activity, anError!!)

                loadingDialog.dismissSafely()
            }

            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()

                val realm = Realm.getDefaultInstance()
                realm.executeTransaction {
                    val rewards = response.getJSONArray("rewards")
                    Reward.saveRewards(realm, rewards)
                }
                realm.close()

                val reward = Reward.findById(rewardId)
                // If the id is not among the fetched rewards, the user gets a toast and is moved
                // to the rewards tab instead.
                if (reward == null) {
                    Toast.makeText(activity, "Reward not found", Toast.LENGTH_LONG).show()
                    activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_reward
                } else {
                    onRewardFetched(this@PopUpDialog, reward)
                }
            }
        })
    }

    /**
     * Same attachment requirement as fetchReward. Refreshes the stored vouchers and then looks for
     * the template id among them.
     */
    fun fetchVoucher(activity: MainActivity, templateId: Int) {
        val loadingDialog = LoadingDialog(context!!)
        loadingDialog.show()

        val params = JSONObject()
        params.put("use_html_terms_and_conditions", true)

        val request = StampsApiRequest.buildGetRequest(context!!, "v2/vouchers/", params)
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError?) {
                BaseApiRequest.handleError(activity, anError!!)

                loadingDialog.dismissSafely()
            }

            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()

                val realm = Realm.getDefaultInstance()
                realm.executeTransaction {
                    // Every stored SIGNUP voucher is marked USED before the assigned and birthday
                    // lists from the response are written in the same transaction.
                    realm.where(Voucher::class.java)
                        .equalTo("type", Voucher.Type.SIGNUP.ordinal)
                        .findAll()
                        .setInt("statusOrdinal", Voucher.Status.USED.ordinal)

                    Voucher.createFromPayloads(Realm.getDefaultInstance(), response.getJSONArray("assigned"))
                    Voucher.createFromPayloads(Realm.getDefaultInstance(), response.getJSONArray("birthday"))
                }

                val voucher = Voucher.findByTemplateId(templateId)
                // If no stored voucher matches the template, the user gets a toast and is moved to
                // the menu tab.
                if (voucher == null) {
                    Toast.makeText(activity, "Voucher not found", Toast.LENGTH_LONG).show()
                    activity.findViewById<BottomNavigationView>(ResourceIds.navigation).selectedItemId = R.id.navigation_menu
                } else {
                    onVoucherFetched(this@PopUpDialog, voucher)
                }
            }
        })
    }

    /**
     * The detail screen receives only the id in the "id" extra and starts through parentContext,
     * so this works after the dialog is detached.
     */
    fun openRewardDetail(reward: Reward) {
        val intent = Intent(parentContext, RewardDetailActivity::class.java)
        intent.putExtra("id", reward.id)
        parentContext.startActivity(intent)
    }

    fun openVoucherDetail(voucher: Voucher) {
        val intent = Intent(parentContext, VoucherDetailActivity::class.java)
        intent.putExtra("id", voucher.id)
        parentContext.startActivity(intent)
    }

    /**
     * The three buttons are wired before the content is filled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<CardView>(ResourceIds.closeButton).setOnClickListener { v -> onCloseClicked(this, v) }
        requireView().findViewById<Button>(ResourceIds.actionButton).setOnClickListener { v -> onActionClicked(this, v) }
        requireView().findViewById<Button>(ResourceIds.actionButtonFull).setOnClickListener { v -> onActionFullClicked(this, v) }

        // Image pop-ups show the full layout, sized by the model's aspect ratio, and hide the
        // default layout.
        if (popUp.getTypeEnum() == PopUp.Type.IMAGE) {
            requireView().findViewById<SimpleDraweeView>(ResourceIds.imageFull).setAspectRatio(popUp.imageAspectRatio)
            requireView().findViewById<SimpleDraweeView>(ResourceIds.imageFull).hierarchy.setPlaceholderImage(R.drawable.background_image_placeholder, ScalingUtils.ScaleType.CENTER_CROP)
            requireView().findViewById<SimpleDraweeView>(ResourceIds.imageFull).setImageURI(popUp.imageUrl)

            requireView().findViewById<RelativeLayout>(ResourceIds.fullLayout).show()
            requireView().findViewById<RelativeLayout>(ResourceIds.defaultLayout).hide()
        } else {
            // Text pop-ups fill the default layout's title, content and image and leave the layout
            // visibility as inflated.
            requireView().findViewById<TextView>(ResourceIds.title).text = popUp.title
            requireView().findViewById<TextView>(ResourceIds.content).text = popUp.content
            requireView().findViewById<SimpleDraweeView>(ResourceIds.imageFull).hierarchy.setPlaceholderImage(R.drawable.background_image_placeholder, ScalingUtils.ScaleType.CENTER_CROP)
            requireView().findViewById<SimpleDraweeView>(ResourceIds.image).setImageURI(popUp.imageUrl)
        }

        // Claim pop-ups relabel both buttons, so the label matches the action whichever layout is
        // visible.
        if(popUp.getActionTypeEnum() == PopUp.ActionType.CLAIM_VOUCHER) {
            requireView().findViewById<Button>(ResourceIds.actionButton).setText("Klaim Kupon")
            requireView().findViewById<Button>(ResourceIds.actionButtonFull).setText("Klaim Kupon")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.popup_layout, container)
        // The transparent window background means only the layout's own views are drawn, without
        // the default dialog frame.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    /**
     * Leaving the foreground closes the pop-up; the state-loss variant keeps the dismissal from
     * throwing if state has already been saved.
     */
    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored here so the fetch callbacks and detail launches keep a usable context after
        // dismissal.
        parentContext = context!!

    }
}
