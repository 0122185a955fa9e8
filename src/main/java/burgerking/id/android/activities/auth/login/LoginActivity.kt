/*
 * Login screen. The login button sends the normalized mobile number and the password to
 * AuthPresenter. On success it waits for a remote config fetch, then completeLogin closes the
 * dialog, opens the main screen through UserSessionHelper and sets up the analytics profile.
 * Failures go to BaseApiRequest.handleError.
 */
package burgerking.id.android.activities.auth.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.RemoteConfigManager
import app.util.UserSessionHelper
import app.util.normalizePhone
import burgerking.id.android.R
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.AuthPresenter
import burgerking.id.android.activities.auth.registration.validation.MobileNumberValidationActivity
import burgerking.id.android.core.Server
import burgerking.id.android.dialogs.LoadingDialog
import com.androidnetworking.error.ANError
import org.json.JSONObject

/**
 * Mobile number and password login. An optional "variantID" extra (a deep link opened while
 * logged out) is handed on to MainActivity after login.
 */
class LoginActivity : AppCompatActivity(), AuthPresenter.AuthView {

    lateinit var loadingDialog: LoadingDialog
    lateinit var authPresenter: AuthPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loadingDialog = LoadingDialog(this)
        authPresenter = AuthPresenter(this, this)

        findViewById<View>(R.id.rootLayout).setOnClickListener { AppUtils.hideKeyboard(it) }
        findViewById<View>(R.id.loginButton).setOnClickListener {
            loadingDialog.show()
            authPresenter.login(
                findViewById<EditText>(R.id.mobileNumberEditText).text.toString().normalizePhone(),
                findViewById<EditText>(R.id.passwordEditText).text.toString()
            )
        }
        findViewById<View>(R.id.forgotPasswordTextView).setOnClickListener {
            WebViewActivity.open(this, Server.resetPasswordUrl)
        }
        findViewById<View>(R.id.registerTextView).setOnClickListener {
            MobileNumberValidationActivity.launch(this)
        }
    }

    /**
     * If the screen pauses during the config fetch, the dialog closes here, but completeLogin
     * still runs when the fetch calls back.
     */
    override fun onPause() {
        loadingDialog.dismissSafely()
        super.onPause()
    }

    override fun onLoginSuccess(response: JSONObject, sessionKey: String?) {
        // As on the OTP screen, remote config is fetched before the main screen opens.
        RemoteConfigManager.fetchConfig(this, object : RemoteConfigManager.FetchCallback {
            override fun onComplete() = completeLogin(response, sessionKey)
        })
    }

    /**
     * The loading dialog stays up from the login request until the config fetch completes, so the
     * user cannot act on a half-loaded session.
     */
    fun completeLogin(data: JSONObject, sessionKey: String?) {
        loadingDialog.dismissSafely()
        UserSessionHelper.openMainAfterLogin(this, data, sessionKey)
        AnalyticsTracker.initializeProfile(this)
    }

    /**
     * Both error paths close the dialog first, so the screen is usable again.
     */
    override fun onServerError(responseCode: Int, response: String?) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, responseCode, response)
    }

    override fun onError(error: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }
}
