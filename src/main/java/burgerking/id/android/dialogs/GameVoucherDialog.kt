/*
 * Shows the voucher won in a game, with its image and today's date, and lets the user either claim
 * it or leave the game result screen. newInstance stores the image URL in a companion property
 * that all instances share and puts the callback on the instance. onActivityCreated creates the
 * preferences and loading dialog, fills the views and wires both buttons to companion handlers
 * that take the dialog as an argument. Claiming dismisses this dialog, shows the loading dialog,
 * calls games/claim, saves the returned voucher in Realm, clears the shakes count and then
 * notifies the callback. Pausing or destroying the fragment closes both dialogs.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.PreferenceStore
import app.util.UserSessionHelper
import burgerking.id.android.R
import burgerking.id.android.activities.games.GameResultActivity
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import io.realm.Realm
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class GameVoucherDialog : DialogFragment() {
    /**
     * Created in onActivityCreated, so a claim can only start after that; the claim callbacks,
     * onPause and onDestroy all dismiss it.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Assigned only by newInstance, so the dialog must be built through the factory before the
     * claim button can report a voucher.
     */
    lateinit var callback: ClaimCallback
    lateinit var preferences: PreferenceStore

    companion object Factory {
        /**
         * Lives on the companion, so each newInstance call overwrites it and every instance shows
         * the most recently passed URL.
         */
        var voucherImageUrl: String  = ""
        fun newInstance(imageVoucher: String, callback: ClaimCallback): GameVoucherDialog {
            val dialog = GameVoucherDialog()
            voucherImageUrl = imageVoucher
            dialog.callback = callback

            return dialog
        }


        /**
         * The context is read before the fragment is removed because the request callbacks run
         * after the dialog is gone and still need it for error handling.
         */
        private fun onClaimClicked(dialog: GameVoucherDialog, view: View) {
            // Taken before the dismissed dialog is detached from its activity
            val context = dialog.context!!
            dialog.dismiss()
            // The removal runs now, so its onPause and onDestroy do not close the loading dialog.
            dialog.parentFragmentManager.executePendingTransactions()
            dialog.loadingDialog.show()

            val params = JSONObject()
            params.put("use_html_terms_and_conditions", true)

            // A GET to games/claim with the flag asking for HTML terms and conditions in the
            // response.
            val request = BaseApiRequest.buildGetRequest(context, "games/claim", params)
            request.getAsJSONObject(object : JSONObjectRequestListener {
                override fun onError(anError: ANError) {
                    dialog.loadingDialog.dismissSafely()
                    BaseApiRequest.handleError(context, anError)
                }

                override fun onResponse(response: JSONObject) {
                    dialog.loadingDialog.dismissSafely()

                    val realm = Realm.getDefaultInstance()
                    val voucher = Voucher()
                    // All fields and the preference write run in one Realm transaction; a missing
                    // JSON key throws inside it, the transaction is cancelled and the exception
                    // propagates, so the callback is never reached.
                    realm.executeTransaction {
                        val voucherInfo = response.getJSONObject("voucher")
                        voucher.id = voucherInfo.getInt("id")
                        voucher.name = voucherInfo.getString("name")
                        voucher.code = voucherInfo.getString("code")
                        // A freshly claimed voucher is always stored as active and VALID, whatever
                        // the response says about its state.
                        voucher.active = true
                        voucher.statusOrdinal = Voucher.Status.VALID.ordinal
                        voucher.quantity = voucherInfo.getInt("quantity")

                        val templateInfo = response.getJSONObject("template")
                        voucher.htmlTermsAndConditions = templateInfo.getString("html_terms_and_conditions")
                        voucher.instructions = templateInfo.getString("instruction")
                        voucher.termsAndConditions = templateInfo.getString("terms_and_conditions")

                        val endDateString = voucherInfo.getString("end_date")
                        voucher.endDate = DateUtils.parseDate(endDateString)

                        val startDateString = voucherInfo.getString("start_date")
                        voucher.startDate = DateUtils.parseDate(startDateString)

                        voucher.landscapePictureUrl = response.getJSONObject("template").getString("landscape_image")
                        voucher.pictureUrl = response.getJSONObject("template").getString("image")

                        realm.insertOrUpdate(voucher)

                        // Writes zero under shakesRemaining, so no further shakes remain once a
                        // voucher has been claimed.
                        dialog.preferences.putInt("shakesRemaining", 0)
                    }

                    // The callback receives the plain Voucher built above; insertOrUpdate copies
                    // its values into Realm and leaves this object unmanaged.
                    dialog.callback.onVoucherClaimed(voucher)
                }
            })
        }

        /**
         * Requires the host to be GameResultActivity; any other host makes the cast throw.
         * Finishing it closes the whole result screen, not just this dialog.
         */
        private fun onShakeAgainClicked(dialog: GameVoucherDialog, view: View) {
            dialog.dismiss()
            val context = dialog.context as GameResultActivity
            context.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.game_alert_dialog, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both helpers need a context, so they are built here, once the fragment is attached.
        preferences = PreferenceStore(context!!)
        loadingDialog = LoadingDialog(context!!)

        val imageView = requireView().findViewById<SimpleDraweeView>(ResourceIds.imageView)
        imageView.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        imageView.setImageURI(voucherImageUrl)

        val validityTextView = requireView().findViewById<TextView>(ResourceIds.validityTextView)
        val today = DateUtils.startOfToday()

        // The pattern d MMM yyyy prints the day without padding, a short month name and a
        // four-digit year.
        validityTextView.text = DateUtils.formatDate(today,"d MMM yyyy" )



        // With zero shakes left, the shake-again button and its description are hidden, leaving
        // only the claim action.
        if(UserSessionHelper.getShakesRemaining(context!!) == 0) {
            requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain).visibility = View.GONE
            requireView().findViewById<TextView>(ResourceIds.descriptionTextView).visibility = View.GONE
        }else {
            requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.descriptionTextView).visibility = View.VISIBLE
        }
        requireView().findViewById<RelativeLayout>(ResourceIds.claimButton).setOnClickListener { v -> onClaimClicked(this, v) }
        requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain).setOnClickListener { v -> onShakeAgainClicked(this, v) }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissAllowingStateLoss()
        loadingDialog.dismissSafely()
    }
    /**
     * Leaving the foreground closes this dialog and any open loading dialog; the state-loss
     * variant keeps the dismissal from throwing if state has already been saved.
     */
    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
        loadingDialog.dismissSafely()
    }

    /**
     * Implemented by the host to receive the voucher after it has been stored.
     */
    interface ClaimCallback {
        fun onVoucherClaimed(voucher: Voucher)
    }

}
