/*
 * Screen for entering the one-time code sent to a mobile number passed in the intent. Continue is
 * enabled only once six or more characters are typed, and resending is locked behind a 60-second
 * countdown. Work goes through AuthPresenter, which reports back through the AuthView callbacks. A
 * validated code with a session key fetches remote config, then completeLogin opens the main
 * screen. Without a key, the number is handed to RegisterActivity. completeLogin takes one of two
 * login paths, depending on whether a variantID extra is present.
 */
package burgerking.id.android.activities.auth

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import com.androidnetworking.error.ANError
import app.databinding.OtpVerificationBinding
import org.json.JSONObject
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.PreferenceStore
import app.util.RemoteConfigManager
import app.util.UserSessionHelper

class OTPVerificationActivity : AppCompatActivity(), AuthPresenter.AuthView {

    private lateinit var binding: OtpVerificationBinding
    lateinit var preferences: PreferenceStore
    lateinit var loadingDialog: LoadingDialog
    lateinit var authPresenter: AuthPresenter

    /**
     * Seconds left on the resend countdown; 0 means no countdown is running.
     */
    var resendSeconds = 0
    private var mobileNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OtpVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferences = PreferenceStore(this)
        loadingDialog = LoadingDialog(this)
        authPresenter = AuthPresenter(this, this)

        // A missing extra falls back to an empty string, which is then used in the description and
        // in both presenter calls.
        mobileNumber = intent.getStringExtra("mobileNumber") ?: ""
        binding.description.text = "Verification code sent to\n$mobileNumber"
        binding.continueButton.isEnabled = false
        binding.continueButton.isClickable = false

        // resendSeconds starts at 0 on each new instance, so a countdown begins whenever the
        // screen is created.
        if (resendSeconds == 0) startResendTimer()

        // Returning true consumes the touch, so tapping outside the field only hides the keyboard.
        binding.rootLayout.setOnTouchListener { view, _ ->
            AppUtils.hideKeyboard(view)
            true
        }

        binding.otpEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Any length under 6 disables Continue; 6 or more enables it, so longer input is
                // still accepted.
                if (editable.length < 6) {
                    binding.continueButton.setBackgroundResource(R.drawable.rounded_light_orange)
                    binding.continueButton.isClickable = false ; binding.continueButton.isEnabled = false
                } else {
                    binding.continueButton.setBackgroundResource(R.drawable.rounded)
                    binding.continueButton.isClickable = true ; binding.continueButton.isEnabled = true
                }
            }
        })
    }

    override fun onDestroy() {
        loadingDialog.dismissSafely()
        super.onDestroy()
    }

    override fun onPause() {
        loadingDialog.dismissSafely()
        super.onPause()
    }

    fun backOnClick(view: View) = finish()

    fun resendOTPOnClick(view: View) = resendOtp()

    fun continueButtonOnClick(view: View) = submitOtp()

    private fun startResendTimer() {
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 42700 ms left shows "Resend In: 42".
                resendSeconds = (millisUntilFinished).toInt() / 1000
                binding.resendOtpButton.isEnabled = false
                binding.resendOtpButton.text = "Resend In: $resendSeconds"
                binding.resendOtpButton.setTextColor(resources.getColor(R.color.darkgrey))
            }
            override fun onFinish() {
                resendSeconds = 0
                binding.resendOtpButton.isEnabled = true
                binding.resendOtpButton.text = "Resend"
                binding.resendOtpButton.setTextColor(resources.getColor(R.color.orange))
            }
        }.start()
    }

    private fun resendOtp() {
        loadingDialog.show()
        authPresenter.resendOTP(mobileNumber)
        // The countdown restarts immediately, without waiting for the resend response.
        startResendTimer()
    }

    private fun submitOtp() {
        // Mirrors the watcher's state, so a click with fewer than 6 characters does nothing.
        if (!binding.continueButton.isClickable) return
        authPresenter.validateOTP(binding.otpEditText.text.toString(), mobileNumber)
    }

    override fun onOtpValidated(response: JSONObject, sessionKey: String?) {
        // The UI work runs on the main thread through runOnUiThread.
        runOnUiThread {
            loadingDialog.dismissSafely()
            // completeLogin runs only from the config fetch's onComplete, so login finishes after
            // the fetch reports back.
            if(sessionKey != null) RemoteConfigManager.fetchConfig(this, object : RemoteConfigManager.FetchCallback {
                override fun onComplete() = completeLogin(response, sessionKey)
            })
            else {
                val registerIntent = Intent(this, RegisterActivity::class.java)
                registerIntent.putExtra("mobileNumber", mobileNumber)
                startActivity(registerIntent)
            }
        }
    }

    override fun onOtpResent() {
        runOnUiThread { loadingDialog.dismissSafely() }
    }

    override fun onServerError(code: Int, message: String?) {
        runOnUiThread {
            loadingDialog.dismissSafely()
            BaseApiRequest.handleError(this, code, message)
        }
    }

    override fun onError(anError: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, anError)
    }

    fun completeLogin(data: JSONObject, sessionKey: String) {
        // Defaults to 0 when the extra is absent, which selects the else branch.
        val variantID = intent.getIntExtra("variantID", 0)

        if (variantID != 0) {
            preferences.putString("sessionKey", sessionKey)
            val userJson = data.getJSONObject("user")
            UserSessionHelper.saveUserData(this, userJson)

            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.putExtra("variantID", variantID)
            // CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task, so Back cannot
            // return to the OTP or other auth screens.
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        } else {
            // This branch hands the response and session key to UserSessionHelper instead of
            // saving them here.
            UserSessionHelper.openMainAfterLogin(this, data, sessionKey)
            AnalyticsTracker.initializeProfile(this)
        }
    }
}
