/*
 * Shows a non-cancelable notice that RedemptionConfirmationDialog opens when the server reports
 * insufficient stamps. Its only way out is the OK button, which dismisses it.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import app.ids.ResourceIds
import burgerking.id.android.R

class InsufficientStampsDialog : DialogFragment() {

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.dialog_insufficient_stamps, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog?.setCancelable(false)

    // The button is found through the dialog rather than requireView. The safe calls skip the
    // wiring silently if the dialog or the view is missing.
    dialog?.findViewById<RelativeLayout>(ResourceIds.okButtonOnClick)?.setOnClickListener { onOkClicked(it) }
  }

  private fun onOkClicked(view: View) {
    dismiss()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
