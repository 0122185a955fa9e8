/*
 * Shows game instructions in a bottom sheet that opens fully expanded and lets the user start the
 * shake game. onCreateDialog registers a show listener that expands the sheet. setupDialog
 * inflates the content, recolours the text for dark theme, loads the background image and wires
 * the close and play buttons.
 */
package burgerking.id.android.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ids.ResourceIds
import app.util.AnalyticsTracker
import app.util.howToPlayPage
import app.util.isDarkTheme
import burgerking.id.android.R
import burgerking.id.android.activities.games.ShakeToWinActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class HowToPlayDialog : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog

        // Runs each time the dialog is shown, so the sheet opens at full height instead of the
        // default peek height.
        bottomSheetDialog.setOnShowListener { dialogInterface ->
            expandBottomSheet(dialogInterface)
        }

        return bottomSheetDialog
    }

    private fun expandBottomSheet(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        val design_bottom_sheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // design_bottom_sheet is the frame BottomSheetDialog wraps the content in; the !! throws
        // if that frame is absent.
        BottomSheetBehavior.from(design_bottom_sheet!!).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.how_to_play_full_dialog, null)
        dialog.setContentView(contentView)

        // Only in dark theme do the headings take the accent colour and the rules and disclaimer
        // turn white; otherwise the layout's own colours stay.
        if (isDarkTheme) {
            dialog.findViewById<TextView>(ResourceIds.titleTextView).setTextColor(resources.getColor(R.color.colorAccent))
            dialog.findViewById<TextView>(ResourceIds.subTitleTextView).setTextColor(resources.getColor(R.color.colorAccent))
            dialog.findViewById<TextView>(ResourceIds.rule1TextView).setTextColor(resources.getColor(R.color.white))
            dialog.findViewById<TextView>(ResourceIds.rule2TextView).setTextColor(resources.getColor(R.color.white))
            dialog.findViewById<TextView>(ResourceIds.rule3TextView).setTextColor(resources.getColor(R.color.white))
            dialog.findViewById<TextView>(ResourceIds.rule4TextView).setTextColor(resources.getColor(R.color.white))
            dialog.findViewById<TextView>(ResourceIds.disclaimerTextView).setTextColor(resources.getColor(R.color.white))
        }

        // The background comes from the howToPlayPage value, loaded as a URI.
        dialog.findViewById<SimpleDraweeView>(ResourceIds.backgroundImage).setImageURI(howToPlayPage)

        // set event
        dialog.findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener {
            dismiss()
        }

        dialog.findViewById<RelativeLayout>(ResourceIds.playButton).setOnClickListener {
            // The start event is logged before the game activity launches, and the sheet closes
            // after the launch.
            AnalyticsTracker.gameStartedEvent(context!!)
            startActivity(Intent(context!!, ShakeToWinActivity::class.java))
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
