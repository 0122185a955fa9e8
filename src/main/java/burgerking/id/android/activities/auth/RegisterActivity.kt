/*
 * Runs the sign-up screen: it collects name, email, birthday, gender and a password twice, checks
 * them locally, then passes them to AuthPresenter along with a mobile number taken from the
 * launching intent. onCreate builds the views, the loading dialog, the presenter and the date
 * picker before bindListeners wires the taps, so all lateinit fields are set before any handler
 * can run. A valid submit shows the loading dialog and calls register. The presenter answers
 * through the AuthView callbacks, which switch to the UI thread, close the dialog and either
 * report the error or open the main screen when a token is present.
 */
package burgerking.id.android.activities.auth

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.databinding.RegisterBinding
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.DialogHelper
import app.util.FormValidator
import app.util.UserSessionHelper
import app.util.setClickableLinks
import burgerking.id.android.R
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.dialogs.DatePickerDialog
import burgerking.id.android.dialogs.LoadingDialog
import com.androidnetworking.error.ANError
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import org.json.JSONObject

/**
 * Implements AuthPresenter.AuthView, so the presenter created in onCreate reports register results
 * back through onServerError, onError and onRegisterSuccess.
 */
class RegisterActivity : AppCompatActivity(), AuthPresenter.AuthView {
    private lateinit var binding: RegisterBinding
    lateinit var loadingDialog: LoadingDialog
    lateinit var authPresenter: AuthPresenter
    lateinit var datePickerDialog: DatePickerDialog

    /**
     * Both flags start true, and setPasswordVisibility treats true as the masked state, so the
     * first tap on an end icon switches its field to plain text.
     */
    private var passwordVisible = true
    private var confirmPasswordVisible = true

    /**
     * The male button sets 1 and the female button sets 2; the field starts at 1 even though
     * neither option is drawn as selected until one is tapped.
     */
    private var genderType = 1
    private var registrationType = 9

    /**
     * Replaced by the date picker's callback; submit sends the formatted text in birthdayInput,
     * not this Calendar.
     */
    var birthday: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadingDialog = LoadingDialog(this)
        authPresenter = AuthPresenter(this, this)

        // Set initial birthday to 12 years ago
        birthday.set(Calendar.YEAR, birthday.get(Calendar.YEAR) - 12)

        // The picker gets the Calendar that was just moved back 12 years. Picking a date replaces
        // birthday and writes its formatted text into birthdayInput, which the submit check then
        // finds non-empty.
        datePickerDialog = DatePickerDialog.Factory.newInstance(birthday, object : DatePickerDialog.DateSelectedListener {
            override fun onDateSelected(dateSelected: Calendar) {
                birthday = dateSelected
                binding.birthdayInput.setText(DateUtils.formatDate(birthday.time))
            }
        })

        // One Intent serves both links. Each click overwrites the "url" extra just before starting
        // WebViewActivity, so each link opens its own page.
        val intent = Intent(this, WebViewActivity::class.java)
        binding.tncTextView.setClickableLinks(
            "Terms and Condition" to View.OnClickListener { _ ->
                intent.putExtra("url", "https://shop.example/terms-and-conditions/")
                startActivity(intent)
            },
            "Privacy Policy" to View.OnClickListener { _ ->
                intent.putExtra("url", "https://shop.example/privacy-policy/")
                startActivity(intent)
            }
        )

        bindListeners()
    }

    override fun onDestroy() {
        // Also dismissed in onPause, so no loading dialog is left showing once the screen is no
        // longer in front.
        loadingDialog.dismissSafely()
        super.onDestroy()
    }

    override fun onPause() {
        loadingDialog.dismissSafely()
        super.onPause()
    }

    private fun bindListeners() {
        // Tapping empty space on the root layout hides the soft keyboard.
        bindHideKeyboard(binding.rootLayout)

        binding.toolbar.apply {
            setNavigationOnClickListener {
                onBackClick(it)
            }
        }

        binding.passwordInputLayout.setEndIconOnClickListener {
            onTogglePasswordClick(it)
        }

        binding.confirmPasswordInputLayout.setEndIconOnClickListener {
            onToggleConfirmPasswordClick(it)
        }

        binding.borderMale.setOnClickListener {
            onMaleClick(it)
        }

        binding.borderFemale.setOnClickListener {
            onFemaleClick(it)
        }

        binding.birthdayInput.setOnClickListener {
            onBirthdayClick(it)
        }

        binding.continueButton.setOnClickListener {
            onSubmitClick(it)
        }
    }

    private fun bindHideKeyboard(view: View) {
        view.setOnClickListener {
            AppUtils.hideKeyboard(view)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onMaleClick(view: View) {
        genderType = 1
        setSelectedStyle(binding.borderMale, binding.textMale, binding.iconMale)
        setUnselectedStyle(binding.borderFemale, binding.textFemale, binding.iconFemale)
    }

    private fun onFemaleClick(view: View) {
        genderType = 2
        setUnselectedStyle(binding.borderMale, binding.textMale, binding.iconMale)
        setSelectedStyle(binding.borderFemale, binding.textFemale, binding.iconFemale)
    }

    private fun onTogglePasswordClick(view: View) {
        passwordVisible = !passwordVisible
        setPasswordVisibility(binding.passwordInputLayout, binding.passwordInput, passwordVisible)
    }

    private fun onToggleConfirmPasswordClick(view: View) {
        confirmPasswordVisible = !confirmPasswordVisible
        setPasswordVisibility(
            binding.confirmPasswordInputLayout,
            binding.confirmPasswordInput,
            confirmPasswordVisible
        )
    }

    private fun onBirthdayClick(view: View) {
        // Skips the call when the dialog is already added, so a quick second tap does not try to
        // show it twice.
        if (datePickerDialog.isAdded) return
        datePickerDialog.show(supportFragmentManager, datePickerDialog.tag)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only that message. For
     * example, an empty name with a short password reports only the name.
     */
    private fun onSubmitClick(view: View) {
        if (!FormValidator.hasNonEmptyText(binding.nameInput)) {
            DialogHelper.showErrorDialog(this, "Please fill your Name.")
            return
        }

        if (!FormValidator.hasNonEmptyText(binding.emailInput)) {
            DialogHelper.showErrorDialog(this, "Please fill your Email.")
            return
        }

        if (!FormValidator.hasNonEmptyText(binding.birthdayInput)) {
            DialogHelper.showErrorDialog(this, "Please fill your Birthday.")
            return
        }

        if (!FormValidator.hasNonEmptyText(binding.passwordInput)) {
            DialogHelper.showErrorDialog(this, "Please fill your Password")
            return
        }

        if (!FormValidator.hasNonEmptyText(binding.confirmPasswordInput)) {
            DialogHelper.showErrorDialog(this, "Please fill Confirm Password")
            return
        }

        // A 7-character password is rejected here and an 8-character one passes. The match check
        // below compares the exact strings, so case and spaces count.
        if (binding.passwordInput.text!!.length < 8) {
            DialogHelper.showErrorDialog(this, "Password is too short")
            return
        }

        val password = binding.passwordInput.text.toString()
        val confirmPassword = binding.confirmPasswordInput.text.toString()
        if (password != confirmPassword) {
            DialogHelper.showErrorDialog(this, "Confirm Password not match")
            return
        }

        // The dialog stays up until one of the presenter callbacks dismisses it. A missing
        // "mobileNumber" extra is sent as an empty string.
        loadingDialog.show()
        authPresenter.register(
            intent.getStringExtra("mobileNumber").orEmpty(),
            binding.nameInput.text.toString(),
            binding.emailInput.text.toString(),
            binding.birthdayInput.text.toString(),
            genderType,
            binding.passwordInput.text.toString(),
            registrationType
        )
    }

    private fun setSelectedStyle(layout: LinearLayout, textView: TextView, icon: ImageView) {
        layout.setBackgroundResource(R.drawable.border_radius_orange)
        textView.setTextColor(ContextCompat.getColor(this, R.color.orange))
        icon.setColorFilter(ContextCompat.getColor(this, R.color.orange))
    }

    private fun setUnselectedStyle(layout: LinearLayout, textView: TextView, icon: ImageView) {
        layout.setBackgroundResource(R.drawable.border_radius_grey)
        textView.setTextColor(ContextCompat.getColor(this, R.color.grey))
        icon.setColorFilter(ContextCompat.getColor(this, R.color.grey))
    }

    private fun setPasswordVisibility(
        inputLayout: TextInputLayout,
        input: TextInputEditText,
        visible: Boolean
    ) {
        // true picks the hide icon tinted grey with masked input, and false picks the show icon
        // tinted orange with plain text.
        inputLayout.endIconDrawable = ContextCompat.getDrawable(
            this,
            if (visible) R.drawable.ic_hide_password else R.drawable.ic_show_password
        )
        inputLayout.endIconDrawable?.setTint(
            ContextCompat.getColor(this, if (visible) R.color.grey else R.color.orange)
        )
        // Both branches are text with a password variation: masked, or visible.
        input.inputType =
            if (visible) (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) else (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        // Moves the cursor to the end after the input type changes, using 0 when the text is null.
        input.setSelection(input.text?.length ?: 0)
    }

    private fun handleNetworkError(error: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }

    private fun handleError(statusCode: Int, message: String?) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, statusCode, message)
    }

    /**
     * When the token is null, the dialog closes and nothing else happens, so the user stays on
     * this screen with no message.
     */
    private fun handleSuccess(response: JSONObject, token: String?) {
        loadingDialog.dismissSafely()

        if (token != null) {
            // Opens the main screen with the response and token first, then records the sign-up as
            // completed.
            UserSessionHelper.openMainAfterLogin(this@RegisterActivity, response, token)
            UserSessionHelper.trackSignUpCompleted(this)
        }
    }

    override fun onServerError(statusCode: Int, message: String?) {
        // Every callback body goes through runOnUiThread, because each one touches the dialog and
        // views. runOnUiThread runs the block at once when called on the UI thread and queues it
        // otherwise.
        runOnUiThread { handleError(statusCode, message) }
    }

    override fun onError(error: ANError) {
        runOnUiThread { handleNetworkError(error) }
    }

    override fun onRegisterSuccess(response: JSONObject, token: String?) {
        runOnUiThread { handleSuccess(response, token) }
    }
}
