/*
 * Shows the voucher from a redemption or claim. On OK, it restarts MainActivity in a fresh task
 * and asks it to open that voucher. newInstance keeps the voucher object directly and puts its id
 * and claimedSuccessfully into the arguments. onCreate reloads the voucher by id only when the
 * field is still uninitialized, as after recreation. onActivityCreated fills the image and end
 * date; when claimedSuccessfully is true it replaces the headline and reveals instructions if
 * there are any.
 */
package burgerking.id.android.dialogs

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import app.util.DateUtils
import app.util.show
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.models.Voucher
import com.facebook.drawee.view.SimpleDraweeView

class RedemptionSuccessDialog : DialogFragment() {
  /**
   * RedemptionConfirmationDialog keeps the default false; true changes the headline and may reveal
   * instructions.
   */
  var claimedSuccessfully: Boolean = false
  lateinit var loadingDialog: LoadingDialog
  lateinit var voucher: Voucher

  companion object {
    fun newInstance(
        dataVoucher: Voucher,
        claimedSuccessfully: Boolean = false
    ): RedemptionSuccessDialog {
      val fragment = RedemptionSuccessDialog()
      fragment.claimedSuccessfully = claimedSuccessfully
      fragment.voucher = dataVoucher
      // The system hands the arguments back when it recreates the dialog; the voucher is stored.
      fragment.arguments = bundleOf("voucherId" to dataVoucher.id, "claimedSuccessfully" to claimedSuccessfully)
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      claimedSuccessfully = it.getBoolean("claimedSuccessfully")
      // The !! throws if no stored voucher matches the id held in the arguments.
      if (!::voucher.isInitialized) voucher = Voucher.Factory.findById(it.getInt("voucherId"))!!
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.redemption_success_dialog, container, false)
  }

  @SuppressLint("SetTextI18n")
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setCancelable(false)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    loadingDialog = LoadingDialog(context!!)

    requireView().findViewById<SimpleDraweeView>(ResourceIds.image).hierarchy.setPlaceholderImage(R.drawable.bg_empty_reward)
    requireView().findViewById<SimpleDraweeView>(ResourceIds.image).setImageURI(voucher.landscapePictureUrl)
    requireView().findViewById<TextView>(ResourceIds.validityTextView).text = DateUtils.formatDate(voucher.endDate, "d MMM yyyy")

    if (claimedSuccessfully) {
        requireView().findViewById<TextView>(ResourceIds.infoSuccessRedeemTextView).text = "KUPON BERHASIL DIKLAIM"
        // When instructions are null or empty, the view keeps the visibility set by its layout.
        if(!voucher.instructions.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ResourceIds.instructionTextView).show()
            requireView().findViewById<TextView>(ResourceIds.instructionTextView).text = voucher.instructions
        }
    }

    requireView().findViewById<RelativeLayout>(ResourceIds.okButtonOnClick).setOnClickListener { onOkClicked(it) }
  }

  private fun onOkClicked(view: View) {
    val mainIntent = Intent(context!!, MainActivity::class.java)
    mainIntent.putExtra("openVoucherDetail", true)
    mainIntent.putExtra("voucherID", voucher.id)
    // Together these flags clear every activity in the task, so pressing back from MainActivity
    // will not return to the reward screens.
    mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

    startActivity(mainIntent)
    // The dismiss comes after startActivity, while context is still attached for building the
    // intent.
    this.dismiss()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
