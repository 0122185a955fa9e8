/*
 * Shows the shake game's daily limit and how many shakes remain, and opens the how-to-play dialog
 * from the play handler. updateShakeState runs in onResume, so the counts read from
 * UserSessionHelper refresh each time the screen comes back to the foreground.
 */
package burgerking.id.android.activities.games

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.util.UserSessionHelper

import burgerking.id.android.R
import burgerking.id.android.dialogs.HowToPlayDialog
import burgerking.id.android.dialogs.LoadingDialog

import kotlinx.android.synthetic.main.activity_game_introduction.*

class GameIntroductionActivity : AppCompatActivity() {

    lateinit var loadingDialog: LoadingDialog

    fun updateShakeState() {
        howToPlayTextView.text = "1. Anda punya ${UserSessionHelper.getDailyParticipationLimit(this)} kesempatan shake sehari."
        // With no shakes left, the count is hidden and the button switches to the no-chance image
        // and stops taking clicks. Otherwise the count is shown and the play button takes clicks
        // again.
        if (UserSessionHelper.getShakesRemaining(this) == 0) {
            totalRemainingTextView.visibility = View.GONE
            treasure.setImageResource(R.drawable.ic_shake_treasure)
            imageButton.setImageResource(R.mipmap.no_change_button)
            imageButton.isClickable = false
        } else {
            totalRemainingTextView.text = "${UserSessionHelper.getShakesRemaining(this)} KESEMPATAN LAGI"
            totalRemainingTextView.visibility = View.VISIBLE
            topLayout.setBackgroundResource(R.mipmap.burger_rain)
            treasure.setImageResource(R.drawable.ic_shake_treasure)
            imageButton.setImageResource(R.mipmap.play_now)
            imageButton.isClickable = true
        }
    }

    fun closeIconOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_introduction)
        loadingDialog = LoadingDialog(this)
    }

    override fun onResume() {
        super.onResume()

        updateShakeState()
    }

    fun playOnClick(view: View) {
        val dialog = HowToPlayDialog()
        dialog.show(supportFragmentManager, dialog.tag)
    }
}
