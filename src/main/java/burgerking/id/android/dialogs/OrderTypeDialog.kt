/*
 * Shows a bottom sheet for choosing delivery, dine-in or take-away, and reports the choice through
 * Callback. onCreateDialog adds a show listener that forces the sheet fully expanded. setupDialog
 * inflates the content, shows or hides the dine-in and take-away rows from the stored
 * enableContactlessOrder flag, and wires the row clicks. Each choice goes to the constructor
 * listener when one was passed, otherwise to the hosting context, and then the sheet is dismissed.
 */
package burgerking.id.android.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.ids.ResourceIds
import app.util.PreferenceStore
import app.util.hide
import app.util.show
import burgerking.id.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Because the only parameter has a default, Kotlin also emits a no-argument constructor. A
 * fragment recreated by the system is built with it, so listener is null there and the callbacks
 * fall back to the context.
 */
class OrderTypeDialog(private val listener: Callback? = null) : BottomSheetDialogFragment() {
    interface Callback {
        fun onDeliveryChosen()
        fun onDineInChosen()
        fun onTakeAwayChosen()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Expanding in the show listener makes the sheet open at full height rather than at its
        // collapsed peek height.
        dialog.setOnShowListener { expandBottomSheet(it) }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // The content is built on the dialog here, not in onCreateView, so every view below is
        // looked up through dialog.findViewById.
        val contentView = View.inflate(context, R.layout.dialog_order_type, null)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(contentView)


        // dine-in and take-away are offered only when contactless ordering is enabled
        val prefs = PreferenceStore(context!!)
        // Each separator line is toggled together with its row, so no orphan divider remains when
        // the rows are hidden.
        if (prefs.getBoolean("enableContactlessOrder")) {
            dialog.findViewById<View>(ResourceIds.lineBreak).show()
            dialog.findViewById<LinearLayout>(ResourceIds.dineInLayout).show()
            dialog.findViewById<View>(ResourceIds.lineBreak2).show()
            dialog.findViewById<LinearLayout>(ResourceIds.takeAwayLayout).show()
        } else {
            dialog.findViewById<View>(ResourceIds.lineBreak).hide()
            dialog.findViewById<LinearLayout>(ResourceIds.dineInLayout).hide()
            dialog.findViewById<View>(ResourceIds.lineBreak2).hide()
            dialog.findViewById<LinearLayout>(ResourceIds.takeAwayLayout).hide()
        }

        dialog.findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener { onCloseClick(this, it) }
        dialog.findViewById<LinearLayout>(ResourceIds.deliveryLayout).setOnClickListener { onDeliveryClick(this, it) }
        dialog.findViewById<LinearLayout>(ResourceIds.dineInLayout).setOnClickListener { onDineInClick(this, it) }
        dialog.findViewById<LinearLayout>(ResourceIds.takeAwayLayout).setOnClickListener { onTakeAwayClick(this, it) }
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        // design_bottom_sheet is the Material library's sheet container; !! throws if it is
        // absent.
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    private fun onCloseClick(dialog: OrderTypeDialog, view: View) {
        dialog.dismiss()
    }

    private fun onDeliveryClick(dialog: OrderTypeDialog, view: View) {
        // An explicit listener takes precedence. Otherwise the context must implement Callback, or
        // the cast throws ClassCastException, and a null context fails at callback!!.
        if (dialog.listener != null) {
            dialog.listener.onDeliveryChosen()
        } else {
            val callback = dialog.context as Callback?
            callback!!.onDeliveryChosen()
        }

        // The callback runs before dismiss, while the sheet is still showing.
        dialog.dismiss()
    }

    private fun onDineInClick(dialog: OrderTypeDialog, view: View) {
        if (dialog.listener != null) {
            dialog.listener.onDineInChosen()
        } else {
            val callback = dialog.context as Callback?
            callback!!.onDineInChosen()
        }

        dialog.dismiss()
    }

    private fun onTakeAwayClick(dialog: OrderTypeDialog, view: View) {
        if (dialog.listener != null) {
            dialog.listener.onTakeAwayChosen()
        } else {
            val callback = dialog.context as Callback?
            callback!!.onTakeAwayChosen()
        }

        dialog.dismiss()
    }

}
