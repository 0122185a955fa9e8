/*
 * Inflates unable_shake_dialog with a transparent window and an OK control that dismisses it, sets
 * RESULT_OK on the host activity and finishes that activity. It keeps the default cancelable
 * setting, so a back press or outside tap closes it without setting any result or finishing the
 * activity.
 */
package burgerking.id.android.dialogs

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import burgerking.id.android.R
import burgerking.id.android.activities.games.GameResultActivity
import app.ids.ResourceIds

class UnableShakeDialog : DialogFragment() {
    companion object {
        /**
         * Shared by every instance and overwritten by each newInstance call; reading it before the
         * first call throws.
         */
        lateinit var gameResultActivity: GameResultActivity

        fun newInstance(activity: GameResultActivity): UnableShakeDialog {
            val dialog = UnableShakeDialog()
            gameResultActivity = activity
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // transparent background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // view!! holds because onActivityCreated runs after onCreateView has returned the inflated
        // layout.
        view!!.findViewById<RelativeLayout>(ResourceIds.okButtonOnClick).setOnClickListener { this.onOkClick(this, it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.unable_shake_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onOkClick(dialog: UnableShakeDialog, view: View) {
        dialog.dismiss()
        activity?.setResult(Activity.RESULT_OK)
        activity?.run { finish() }
    }
}
