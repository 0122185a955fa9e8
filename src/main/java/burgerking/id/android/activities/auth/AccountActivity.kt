/*
 * Profile screen. It shows the app version, a gender icon, the first name and the mobile number
 * from stored preferences, and opens the related screens from its click handlers. Profile editing
 * is launched for a result, so the header reloads only when the editor returns RESULT_OK. Logout
 * asks for confirmation, posts to the server, and goes to login whether that request succeeds or
 * fails. Five taps on the switch view offer to move the app between the production and development
 * servers, which also logs the user out.
 */
package burgerking.id.android.activities.auth

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_account.*

import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.PreferenceStore
import app.util.UserSessionHelper
import app.util.getAppVersion

import burgerking.id.android.R
import burgerking.id.android.activities.ContactUsActivity
import burgerking.id.android.activities.IntroSliderActivity
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.changePassword.ChangePasswordActivity
import burgerking.id.android.activities.my_activities.ActivityIndexActivity
import burgerking.id.android.activities.orders.OrderHistoryActivity
import burgerking.id.android.core.Server
import burgerking.id.android.dialogs.LoadingDialog

import com.androidnetworking.error.ANError

import app.network.ResponseListener

import org.json.JSONObject

class AccountActivity : AppCompatActivity() {
    lateinit var loadingDialog: LoadingDialog
    /**
     * Matched in onActivityResult; a result with any other request code is ignored.
     */
    private val editProfileRequestCode: Int = 99
    /**
     * Counts taps on the switch view and goes back to 0 on the fifth tap, so every fifth tap shows
     * the dialog. It is kept only while this activity instance lives.
     */
    private var switchClickCount = 0
    lateinit var preferences: PreferenceStore

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EditProfileActivity sets RESULT_OK only after a successful save, so a cancelled edit
        // leaves the shown values as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == editProfileRequestCode) {
                populateProfile()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        loadingDialog = LoadingDialog(this)
        // Must be assigned before populateProfile, which reads from it.
        preferences = PreferenceStore(this)

        populateProfile()
    }

    fun populateProfile() {
        val version = getAppVersion()

        // Non-production builds add a DEV suffix; for example, versionName 3.1 with versionCode 42
        // shows "Version 3.1 (42) DEV".
        if (Server.environmentType == Server.EnvironmentType.PRODUCTION) {
            versionTextView.text = "Version ${version.versionName} (${version.versionCode})"
        } else {
            versionTextView.text = "Version ${version.versionName} (${version.versionCode}) DEV"
        }

        // Any stored value other than "male", including a missing one, shows the female icon.
        if (preferences.getString("gender") == "male") {
            iconGender.setImageResource(R.drawable.ic_profile_male)
        } else {
            iconGender.setImageResource(R.drawable.ic_profile_female)
        }

        nameTextView.text = AppUtils.getFirstName(preferences.getString("name"))
        mobileNumberTextView.text = preferences.getString("mobile_number")
    }

    fun activitiesOnClick(view: View) {
        startActivity(Intent(this, ActivityIndexActivity::class.java))
    }

    fun backOnClick(view: View) {
        finish()
    }

    fun changePasswordOnClick(view: View) {
        startActivity(Intent(this, ChangePasswordActivity::class.java))
    }

    fun contactUsOnClick(view: View) {
        startActivity(Intent(this, ContactUsActivity::class.java))
    }

    fun editProfileOnClick(view: View) {
        // The request code lets onActivityResult refresh the header after a successful edit.
        startActivityForResult(Intent(this, EditProfileActivity::class.java), editProfileRequestCode)
    }

    fun faqOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://shop.example/faq")
        startActivity(intent)
    }

    fun learnAboutBkOnClick(view: View) {
        val intent = Intent(this, IntroSliderActivity::class.java)
        // Tells IntroSliderActivity that it was opened from this screen.
        intent.putExtra("openFromProfile", true)
        startActivity(intent)
    }

    fun logoutOnClick(view: View) {
        // Only the positive button sends anything; dismissing the dialog leaves the user logged
        // in.
        AlertDialog.Builder(this)
            .setMessage("Apakah Anda yakin mau logout?")
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                loadingDialog.show()

                // The logout call sends no body.
                val request = BaseApiRequest.buildPostRequest(this@AccountActivity, "auth/logout", null)
                // Both callbacks do the same thing, so the local logout and the move to login
                // happen even if the server call fails, for example when offline.
                request.getAsJSONObject(object : ResponseListener {
                    override fun onResponse(response: JSONObject) {
                        loadingDialog.dismissSafely()
                        UserSessionHelper.openLoginAfterIntro(this@AccountActivity)
                    }

                    override fun onError(error: ANError) {
                        loadingDialog.dismissSafely()
                        UserSessionHelper.openLoginAfterIntro(this@AccountActivity)
                    }
                })
            }
            .show()
    }

    fun orderHistoryOnClick(view: View) {
        startActivity(Intent(this, OrderHistoryActivity::class.java))
    }

    fun privacyPolicyOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://shop.example/privacy-policy/")
        startActivity(intent)
    }

    fun switchOnClick(view: View) {
        switchClickCount++

        if (switchClickCount == 5) {
            val builder = AlertDialog.Builder(this)

            // The dialog offers the opposite of the current environment. OK first opens login,
            // then switches the server with this activity as context.
            if (Server.environmentType == Server.EnvironmentType.PRODUCTION) {
                builder.setMessage("Change this app to use staging environment? This will also log you out.")
                builder.setPositiveButton("OK") { dialog, which ->
                    UserSessionHelper.openLoginAfterIntro(this@AccountActivity)
                    Server.useDevelopmentServer(this@AccountActivity)
                }
            } else {
                builder.setMessage("Change this app to use production environment? This will also log you out.")
                builder.setPositiveButton("OK") { dialog, which ->
                    UserSessionHelper.openLoginAfterIntro(this@AccountActivity)
                    Server.useProductionServer(this@AccountActivity)
                }
            }

            val alert = builder.create()
            alert.show()

            // Reset whether or not the user confirms, so another five taps are needed to show the
            // dialog again.
            switchClickCount = 0
        }
    }

    fun termsNServiceOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://shop.example/terms-and-conditions/")
        startActivity(intent)
    }
}
