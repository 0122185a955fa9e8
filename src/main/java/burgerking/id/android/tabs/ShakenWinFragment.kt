/*
 * Shows a shake game screen with a background image, a treasure picture, a remaining-chances label
 * and a play button. onActivityCreated sets the background, turns the label white in dark theme
 * and wires the play button. onResume then calls updateTreasureState, which reads the remaining
 * shake count and switches the treasure image, label and button between an empty state and a
 * playable one. The count is read again on every resume, so returning from another screen
 * refreshes the display.
 */
package burgerking.id.android.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ResourceIds
import app.util.AnalyticsTracker
import app.util.PreferenceStore
import app.util.UserSessionHelper
import app.util.tabIndex
import app.util.isDarkTheme
import burgerking.id.android.R
import burgerking.id.android.dialogs.HowToPlayDialog
import burgerking.id.android.dialogs.LoadingDialog
import com.facebook.drawee.view.SimpleDraweeView

class ShakenWinFragment : Fragment() {

    lateinit var loadingDialog: LoadingDialog
    lateinit var preferences: PreferenceStore

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        preferences = PreferenceStore(requireContext())

        requireView().findViewById<SimpleDraweeView>(ResourceIds.backgroundImage).apply {
            setImageURI(tabIndex)
        }

        if (isDarkTheme) {
            // Only the dark theme sets a colour; otherwise the label keeps the colour from the
            // layout.
            requireView().findViewById<TextView>(ResourceIds.totalRemainingTextView).setTextColor(resources.getColor(R.color.white))
        }

        requireView().findViewById<ImageView>(ResourceIds.imageButton).setOnClickListener { view ->
            onPlayClicked(view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shaken_win, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        updateTreasureState()
    }

    /**
     * Logs an analytics event and then shows the how-to-play dialog under the child fragment
     * manager; the remaining count is not changed here.
     */
    private fun onPlayClicked(view: View) {

        AnalyticsTracker.shakePerformedEvent(requireContext())

        HowToPlayDialog().also { dialog ->
            dialog.show(childFragmentManager, dialog.tag)
        }
    }

    private fun updateTreasureState() {
        // Only a count of exactly 0 gives the empty state; any other value, including a negative
        // one, takes the playable branch.
        if (UserSessionHelper.getShakesRemaining(requireContext()) == 0) {
            requireView().findViewById<TextView>(ResourceIds.totalRemainingTextView).visibility = View.GONE
            requireView().findViewById<ImageView>(ResourceIds.treasure).apply {
                setImageResource(R.drawable.ic_shake_treasure_empty)
            }
            requireView().findViewById<ImageView>(ResourceIds.imageButton).apply {
                setImageResource(R.mipmap.no_change_button)
                // Clearing isClickable keeps taps from reaching the listener set in
                // onActivityCreated; the else branch turns it back on when chances return.
                isClickable = false
            }

        } else {
            requireView().findViewById<TextView>(ResourceIds.totalRemainingTextView).apply {
                // The count is followed by a fixed label, so a count of 3 shows as "3 KESEMPATAN
                // LAGI".
                text = "${UserSessionHelper.getShakesRemaining(requireContext())} KESEMPATAN LAGI"
                visibility = View.VISIBLE
            }

            requireView().findViewById<ImageView>(ResourceIds.treasure).apply {
                setImageResource(R.drawable.ic_shake_treasure)
            }
            requireView().findViewById<ImageView>(ResourceIds.imageButton).apply {
                setImageResource(R.mipmap.play_now)
                isClickable = true
            }
        }
    }
}
