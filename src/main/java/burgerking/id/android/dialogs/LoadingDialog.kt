/*
 * Provides a title-less, non-cancelable dialog around the loading layout, which the redemption
 * dialogs show while a network call runs.
 */
package burgerking.id.android.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import burgerking.id.android.R

class LoadingDialog(context: Context) : Dialog(context) {

  init {
    // The platform requires window features to be requested before content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.loading_view)
    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setCancelable(false)
  }

  // Dismisses only while the owner activity is not finishing
  fun dismissSafely() {
    // With no owner activity set, the finishing check is skipped and only isShowing decides.
    if (ownerActivity != null && ownerActivity!!.isFinishing) return
    if (isShowing) dismiss()
  }
}
