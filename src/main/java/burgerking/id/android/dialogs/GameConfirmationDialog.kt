/*
 * Shows a non-cancelable dialog for a voucher won in a game, which it reads from local storage by
 * id. newInstance only sets the voucherId field; onActivityCreated then loads the voucher, fills
 * its image and the validity text, and wires the claim and shake-again buttons. Both button
 * handlers cast the context to GameResultActivity, so only that activity can host this dialog. The
 * dialog closes itself on pause and destroy, and it is added with a commit that tolerates saved
 * state.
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
import androidx.fragment.app.FragmentManager
import app.ids.ResourceIds
import app.util.DateUtils
import app.util.UserSessionHelper
import burgerking.id.android.R
import burgerking.id.android.activities.games.GameResultActivity
import burgerking.id.android.models.Voucher
import com.facebook.drawee.view.SimpleDraweeView

class GameConfirmationDialog : DialogFragment() {

  /**
   * Set by newInstance before the dialog is shown; onActivityCreated looks the voucher up by this
   * id.
   */
  var voucherId: Int = 0

  companion object {
    fun newInstance(
        voucherId: Int
    ): DialogFragment {
      val fragment = GameConfirmationDialog()
      fragment.voucherId = voucherId
      return fragment
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.confirmation_game_dialog, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setCancelable(false)

    // The !! throws if no stored voucher has this id.
    val voucher = Voucher.Factory.findById(voucherId)!!

    requireView().findViewById<SimpleDraweeView>(ResourceIds.imageView).hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
    requireView().findViewById<SimpleDraweeView>(ResourceIds.imageView).setImageURI(voucher.landscapePictureUrl)
    // The validity shown is the start of today, not a date taken from the voucher. It is formatted
    // as day, short month and four-digit year.
    requireView().findViewById<TextView>(ResourceIds.validityTextView).text = DateUtils.formatDate(DateUtils.startOfToday(), "d MMM yyyy")

    // The button is hidden only at exactly zero remaining shakes. Any other count, negatives
    // included, leaves it visible.
    if (UserSessionHelper.getShakesRemaining(context!!) == 0)
      requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain).visibility = View.GONE
    else
      requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain).visibility = View.VISIBLE

    requireView().findViewById<RelativeLayout>(ResourceIds.claimButton)
        .setOnClickListener { onClaimClicked(voucher, it) }
    requireView().findViewById<RelativeLayout>(ResourceIds.shakeAgain)
        .setOnClickListener { onShakeAgainClicked(it) }
  }

  private fun onClaimClicked(voucher: Voucher, view: View) {
    (context as GameResultActivity).openVoucherDetail(voucher)
  }

  private fun onShakeAgainClicked(view: View) {
    dismiss()
    (context as GameResultActivity).finish()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onPause() {
    super.onPause()
    // Because it dismisses on every pause, the dialog does not survive the host going to the
    // background. The state-loss variant avoids the exception a normal dismiss raises after state
    // is saved.
    dismissAllowingStateLoss()
  }

  override fun onDestroy() {
    super.onDestroy()
    dismissAllowingStateLoss()
  }

  // Adds the dialog through its own transaction
  override fun show(manager: FragmentManager, tag: String?) {
    val ft = manager.beginTransaction()
    ft.add(this, tag)
    // A plain commit would throw once the host has saved its state; this commit does not.
    ft.commitAllowingStateLoss()
  }
}
