/*
 * Collects a mobile number for registration, checks it through AuthPresenter, and on success opens
 * OTP verification. The continue button shows the loading dialog and passes the normalized field
 * text to validatePhoneRegistration. The presenter answers on MobileNumberAuthCallback, which
 * dismisses the dialog and then either starts OTPVerificationActivity or hands the error to
 * BaseApiRequest. A text watcher keeps the field starting with 8, since the number is later put
 * after a +62 prefix. onCreate must run before any callback, because the callback and the click
 * handlers use the lateinit fields it sets.
 */
package burgerking.id.android.activities.auth.registration.validation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.databinding.MobileNumberValidationBinding
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DialogHelper
import app.util.normalizePhone
import app.util.setClickableLinks

import burgerking.id.android.activities.auth.AuthPresenter
import burgerking.id.android.activities.auth.OTPVerificationActivity
import burgerking.id.android.dialogs.LoadingDialog

import com.androidnetworking.error.ANError

import org.json.JSONObject

class MobileNumberValidationActivity : AppCompatActivity() {

    lateinit var binding: MobileNumberValidationBinding
    private lateinit var loadingDialog: LoadingDialog

    lateinit var authPresenter: AuthPresenter
    /**
     * This is created with the activity, before onCreate. It is an inner class so it can reach
     * binding, intent and loadingDialog, which exist only once onCreate has run.
     */
    private val authCallback = MobileNumberAuthCallback()

    private inner class MobileNumberAuthCallback : AuthPresenter.AuthView {
        override fun onPhoneValidated(response: JSONObject) {
            loadingDialog.dismissSafely()

            // 0 is the fallback when the extra is absent, and the check below forwards variantID
            // only when it is nonzero.
            val variantID = intent.getIntExtra("variantID", 0)
            // The number is built from the field's current text, not from the normalized value
            // that was sent, so an entry of 812 becomes +62812.
            val mobile = "+62${binding.mobileNumberEditText.text}"
            AnalyticsTracker.enterPhoneEvent(this@MobileNumberValidationActivity, mobile)
            val otpIntent = Intent(this@MobileNumberValidationActivity, OTPVerificationActivity::class.java)
            otpIntent.putExtra("mobileNumber", mobile)
            if (variantID != 0) {
                otpIntent.putExtra("variantID", variantID)
            }
            startActivity(otpIntent)
        }

        override fun onError(anError: ANError) {
            loadingDialog.dismissSafely()
            BaseApiRequest.handleError(this@MobileNumberValidationActivity, anError)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MobileNumberValidationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadingDialog = LoadingDialog(this)

        authPresenter = AuthPresenter(this, authCallback)

        binding.loginTextView.setClickableLinks("Login" to View.OnClickListener { finish() })

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.mobileNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This also ends the second pass that setText("") below triggers, since the
                // cleared field is empty.
                if (s.isNullOrEmpty()) return
                // Only the first character is checked: typing 7 shows the error and empties the
                // field, while 8 followed by anything is kept.
                if (!s.startsWith("8")) {
                    DialogHelper.showErrorDialog(this@MobileNumberValidationActivity, "Mobile number should start with 8")
                    binding.mobileNumberEditText.setText("")
                }
            }
        })

        binding.continueButton.setOnClickListener {
            loadingDialog.show()
            authPresenter.validatePhoneRegistration(binding.mobileNumberEditText.text.toString().normalizePhone())
        }

        binding.coordinatorLayout.setOnClickListener {
            AppUtils.hideKeyboard(it)
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MobileNumberValidationActivity::class.java))
        }
    }
}
