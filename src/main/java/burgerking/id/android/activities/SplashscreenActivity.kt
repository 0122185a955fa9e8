/*
 * Shows the splash layout while it checks for an app update, then routes to the intro slider,
 * login or main screen. onCreate creates the update manager and starts the check. If an update is
 * available and the immediate type is allowed, a dialog that cannot be cancelled opens the store.
 * Any other outcome, including a failed check, goes on to scheduleNextScreen.
 */
package burgerking.id.android.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.PreferenceStore
import app.util.UserSessionHelper
import app.util.openPlayStore
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.dialogs.ButtonDialog
import io.branch.referral.Branch
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class SplashscreenActivity : AppCompatActivity() {
    companion object {
        const val REQUEST_UPDATE_APP = 6423
    }

    private lateinit var appUpdateManager: AppUpdateManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen_activity)

        appUpdateManager = AppUpdateManagerFactory.create(this)
        checkForUpdates()
    }

    override fun onStart() {
        super.onStart()
        Branch.sessionBuilder(this).init()
    }

    private fun checkForUpdates() {
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener {
            try {
                // An IllegalStateException here, or a failed task, still moves on to the next
                // screen, so the splash is not left up.
                if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    ButtonDialog.create {
                        openPlayStore()
                    }.apply {
                        isCancelable = false
                        show(supportFragmentManager, tag)
                    }
                } else {
                    scheduleNextScreen()
                }
            } catch (ex : IllegalStateException) {
                scheduleNextScreen()
            }
        }.addOnFailureListener { scheduleNextScreen() }
    }

    /**
     * After 1900 ms the intro slider is opened until the "close_intro_slider" flag is set. After
     * that, logged-in users go to the main screen and everyone else to login. finish removes the
     * splash from the back stack.
     */
    private fun scheduleNextScreen() {
        Handler(Looper.getMainLooper()).postDelayed({
            val preference = PreferenceStore(this)
            val introClosed: Boolean = preference.getBoolean("close_intro_slider")

            startActivity(
                    if (introClosed) {
                        if (UserSessionHelper.isLoggedIn(this)) {
                            Intent(this, MainActivity::class.java)
                        } else {
                            Intent(this, LoginActivity::class.java)
                        }
                    } else {
                        Intent(this, IntroSliderActivity::class.java)
                    }
            )

            finish()
        }, 1900)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the update request code is handled. Success continues as usual. Any other result
        // opens the store and closes this screen.
        if (requestCode == REQUEST_UPDATE_APP) {
            if (resultCode == RESULT_OK) {
                scheduleNextScreen()
            } else {
                Toast.makeText(this, "Please update the apps first", Toast.LENGTH_SHORT).show()
                openPlayStore()
                finish()
            }
        }
    }
}
