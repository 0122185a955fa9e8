/*
 * Robolectric tests of the account screens, driven as a user would: intro slider, login, mobile
 * number, OTP, registration, account links, profile edit, the birthday picker across recreation,
 * password change, logout, member QR, the hidden server switch and the push token. Each test gets
 * a fresh local Backend. Tests that need a user call TestSupport.logIn first, and the others start
 * logged out. The tests type into EditTexts and click real views. They then check the intents the
 * activity started, the dialogs it showed, PreferenceStore, and the Backend's users, sessions and
 * OTPs.
 */
package burgerking.id.android.activities.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.DateUtils
import app.util.PreferenceStore
import backend.Backend
import backend.otpFor
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.TestSupport
import burgerking.id.android.TestSupport.MOBILE
import burgerking.id.android.TestSupport.PASSWORD
import burgerking.id.android.TestSupport.waitUntil
import burgerking.id.android.activities.ContactUsActivity
import burgerking.id.android.activities.IntroSliderActivity
import burgerking.id.android.activities.SplashscreenActivity
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.auth.changePassword.ChangePasswordActivity
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.activities.auth.registration.validation.MobileNumberValidationActivity
import burgerking.id.android.activities.my_activities.ActivityIndexActivity
import burgerking.id.android.activities.orders.OrderHistoryActivity
import burgerking.id.android.core.Server
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.DatePickerDialog
import burgerking.id.android.dialogs.VoucherQrDialog
import burgerking.id.android.services.FirebaseCloudMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import android.graphics.drawable.BitmapDrawable
import me.relex.circleindicator.CircleIndicator
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use builds a new PreferenceStore over the current application.
     */
    private val prefs get() = PreferenceStore(app)

    @Before fun setUp() { backend = TestSupport.startBackend() }

    @After fun tearDown() = backend.stop()

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * exist on return.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Takes the intent this activity started, checks its class and launches it with that same
     * intent, so the extras come along.
     */
    private fun <T : Activity> startNext(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return start(cls, next)
    }

    /**
     * Depth-first search for a TextView with exactly this text. Buttons are TextViews too, so they
     * are found by their label. The !! fails the test when nothing matches.
     */
    private fun Activity.view(text: String): View {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The message of the error dialog (DialogHelper.showErrorDialog) shown last, dismissing it. */
    private fun errorShown(activity: AppCompatActivity): String? {
        // Idling first commits a dialog shown through a fragment transaction. Dismissing it makes
        // the next call see only later dialogs. It returns null when none is shown, so it can be
        // polled from waitUntil.
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().lastOrNull() ?: return null
        return dialog.binding.descriptionTextView.text.toString().also { dialog.dismiss() }
    }

    private fun pickDate(activity: AppCompatActivity, field: View, date: Calendar) {
        field.performClick()
        ShadowLooper.idleMainLooper()
        // single() fails if no picker is open or more than one is.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().single().requireView()
        // Calendar.MONTH counts from 0, as DatePicker.updateDate does, so the month is passed on
        // unchanged.
        picker.findViewById<DatePicker>(R.id.date_picker).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        picker.findViewById<Button>(R.id.done_button).performClick()
    }

    /**
     * Today's day and month, the given number of years back.
     */
    private fun yearsAgo(years: Int) = Calendar.getInstance().apply { add(Calendar.YEAR, -years) }

    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun introSliderPagesAndJoinNow() {
        // Opened from the account screen, Join now only closes the slider: no screen starts and
        // the intro flag stays unset.
        val fromAccount = start(IntroSliderActivity::class.java, Intent(app, IntroSliderActivity::class.java).putExtra("openFromProfile", true))
        fromAccount.view("Join now").performClick()
        assertTrue(fromAccount.isFinishing)
        assertNull(shadowOf(fromAccount).nextStartedActivity)
        assertFalse(prefs.getBoolean("close_intro_slider"))

        val intro = start(IntroSliderActivity::class.java)
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        val indicator = intro.findViewById<CircleIndicator>(R.id.circleIndicator)
        // Six pages, and one indicator dot for each page.
        assertEquals(6, pager.adapter!!.count)
        assertEquals(6, indicator.childCount)
        pager.currentItem = 2
        ShadowLooper.idleMainLooper()
        assertEquals(2, pager.currentItem)
        intro.view("Join now").performClick()
        // On a normal launch, Join now sets the intro flag, opens login and finishes the slider.
        assertTrue(prefs.getBoolean("close_intro_slider"))
        assertEquals(LoginActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun loginWithPasswordSavesTheSessionAndOpensMain() {
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.forgotPasswordTextView).performClick()
        // Forgot password opens a screen whose url extra is the server's reset-password URL.
        assertEquals(Server.resetPasswordUrl, shadowOf(login).nextStartedActivity.getStringExtra("url"))

        login.type(R.id.mobileNumberEditText, "81234567890")
        login.type(R.id.passwordEditText, "salah1234")
        login.findViewById<View>(R.id.loginButton).performClick()
        var error: String? = null
        assertTrue(waitUntil { errorShown(login)?.also { error = it } != null })
        assertEquals("Wrong mobile number or password.", error)
        // A rejected login stores no session key.
        assertTrue(prefs.getString("sessionKey").isEmpty())

        login.type(R.id.passwordEditText, PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        assertTrue(waitUntil { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The stored key maps, on the Backend, to the seeded user.
        assertEquals(MOBILE, backend.sessions[prefs.getString("sessionKey")]!!.getString("mobile_number"))
        assertEquals("Budi Santoso", prefs.getString("name"))
    }

    @Test
    fun mobileNumberMustStartWith8AndOpensOtpWith62() {
        val screen = start(MobileNumberValidationActivity::class.java)
        // The rule is checked as the text changes, with no click. The error shows and the field is
        // emptied.
        screen.type(R.id.mobileNumberEditText, "0812")
        assertEquals("Mobile number should start with 8", errorShown(screen))
        assertEquals("", screen.findViewById<EditText>(R.id.mobileNumberEditText).text.toString())

        screen.type(R.id.mobileNumberEditText, "81299998888")
        screen.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(waitUntil { shadowOf(screen).peekNextStartedActivity() != null })
        val otp = shadowOf(screen).nextStartedActivity
        assertEquals(OTPVerificationActivity::class.java.name, otp.component!!.className)
        // 81299998888 becomes +6281299998888, and the Backend has issued an OTP for that number.
        assertEquals("+6281299998888", otp.getStringExtra("mobileNumber"))
        assertNotNull(backend.otpFor("+6281299998888"))
    }

    /** Opens the OTP screen for the number, waits out the 60 s, resends, and returns the screen with the issued code. */
    private fun otpScreen(mobile: String): Pair<OTPVerificationActivity, String> {
        val screen = start(OTPVerificationActivity::class.java, Intent(app, OTPVerificationActivity::class.java).putExtra("mobileNumber", mobile))
        val resend = screen.findViewById<TextView>(R.id.resendOtpButton)
        assertFalse(resend.isEnabled)
        // Resend stays disabled for 60 s. Idling 61 s of looper time runs the countdown past that.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertTrue(resend.isEnabled)
        resend.performClick()
        assertTrue(waitUntil { backend.otpFor(mobile) != null })
        // Disabled again, because the resend restarted the countdown.
        assertFalse(resend.isEnabled)
        return screen to backend.otpFor(mobile)!!
    }

    @Test
    fun otpCodeOpensRegisterForANewNumberAndMainForAUser() {
        val (screen, code) = otpScreen("+6281299998888")
        // Picks a code that surely differs from the issued one.
        screen.type(R.id.otpEditText, if (code == "111111") "222222" else "111111")
        screen.findViewById<View>(R.id.continueButton).performClick()
        var error: String? = null
        assertTrue(waitUntil { errorShown(screen)?.also { error = it } != null })
        assertEquals("The verification code is wrong.", error)

        screen.type(R.id.otpEditText, code)
        screen.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(waitUntil { shadowOf(screen).peekNextStartedActivity() != null })
        val register = shadowOf(screen).nextStartedActivity
        // A number with no account leads to registration and passes the number on.
        assertEquals(RegisterActivity::class.java.name, register.component!!.className)
        assertEquals("+6281299998888", register.getStringExtra("mobileNumber"))

        // The seeded number leads to main instead, with a session for that user.
        val (userScreen, userCode) = otpScreen(MOBILE)
        userScreen.type(R.id.otpEditText, userCode)
        userScreen.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(waitUntil { shadowOf(userScreen).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(userScreen).nextStartedActivity.component!!.className)
        assertEquals(MOBILE, backend.sessions[prefs.getString("sessionKey")]!!.getString("mobile_number"))
    }

    @Test
    fun registerValidatesTheFormAndCreatesTheUser() {
        val mobile = "+6281299998888"
        // Marks the number as verified in the Backend's OTP data, so registration accepts it
        // without the OTP screen.
        backend.data.put("otps", JSONObject().put(mobile, JSONObject().put("code", "").put("verified", true)))
        val screen = start(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtra("mobileNumber", mobile))
        val submit = screen.findViewById<View>(R.id.continueButton)
        fun fill(name: String, email: String, password: String, confirm: String) {
            screen.type(R.id.nameInput, name); screen.type(R.id.emailInput, email)
            screen.type(R.id.passwordInput, password); screen.type(R.id.confirmPasswordInput, confirm)
        }
        // Clicks submit and waits up to 5 s for an error dialog. Returns its message, or null when
        // none appears.
        fun submitShows(): String? { submit.performClick(); var e: String? = null; waitUntil { errorShown(screen)?.also { e = it } != null }; return e }

        // An adult birthday first, so each fill below breaks only the one rule under test.
        pickDate(screen, screen.findViewById(R.id.birthdayInput), yearsAgo(20))
        fill("", "siti@example.com", "rahasia99", "rahasia99")
        assertEquals("Please fill your Name.", submitShows())
        // 7 characters fail the length check; the 9-character password above passes it.
        fill("Siti Aminah", "siti@example.com", "rahasia", "rahasia")
        assertEquals("Password is too short", submitShows())
        fill("Siti Aminah", "siti@example.com", "rahasia99", "rahasia98")
        assertEquals("Confirm Password not match", submitShows())
        fill("Siti Aminah", "siti.example.com", "rahasia99", "rahasia99")
        assertEquals("Please fill a valid Email.", submitShows())
        // 10 years old is under the 12-year minimum.
        pickDate(screen, screen.findViewById(R.id.birthdayInput), yearsAgo(10))
        fill("Siti Aminah", "siti@example.com", "rahasia99", "rahasia99")
        assertEquals("Minimum age must be 12 years old.", submitShows())
        // Only the seeded user exists, so no failed submit created an account.
        assertEquals(1, backend.users().size)
        // The eye shows the password as text.
        screen.findViewById<View>(R.id.passwordInputLayout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        // After the end icon is clicked, the input type is plain visible-password text.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, screen.findViewById<EditText>(R.id.passwordInput).inputType)

        pickDate(screen, screen.findViewById(R.id.birthdayInput), yearsAgo(20))
        screen.findViewById<View>(R.id.borderFemale).performClick()
        submit.performClick()
        assertTrue(waitUntil { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val user = backend.users().single { it.getString("mobile_number") == mobile }
        // Choosing female is sent to the Backend as gender 2.
        assertEquals(2, user.getInt("gender"))
        // The stored session key belongs to the user just created.
        assertEquals(user, backend.sessions[prefs.getString("sessionKey")])
        assertEquals("Siti Aminah", prefs.getString("name"))
    }

    @Test
    fun accountShowsTheUserAndOpensEachLink() {
        TestSupport.logIn(app, backend)
        val account = start(AccountActivity::class.java)
        // The account header shows only the first word of the stored full name.
        assertEquals("Budi", account.findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals(MOBILE, account.findViewById<TextView>(R.id.mobileNumberTextView).text.toString())
        assertEquals(R.drawable.ic_profile_male, shadowOf(account.findViewById<ImageView>(R.id.iconGender).drawable).createdFromResId)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The version line begins with the package's versionName and an opening parenthesis.
        assertTrue(account.findViewById<TextView>(R.id.versionTextView).text.startsWith("Version $version ("))

        val links = mapOf(R.string.edit_profile to EditProfileActivity::class.java, R.string.change_password to ChangePasswordActivity::class.java,
            R.string.my_activities to ActivityIndexActivity::class.java, R.string.order_history to OrderHistoryActivity::class.java,
            R.string.contact_us to ContactUsActivity::class.java, R.string.learn_more to IntroSliderActivity::class.java,
            R.string.faq to WebViewActivity::class.java, R.string.terms_of_service to WebViewActivity::class.java,
            R.string.privacy_policy to WebViewActivity::class.java)
        // Each click is checked against the intent it started. Web links must carry an https url,
        // and the intro link sets openFromProfile.
        for ((text, cls) in links) {
            account.view(app.getString(text)).performClick()
            val next = shadowOf(account).nextStartedActivity
            assertEquals(cls.name, next.component!!.className)
            if (cls == WebViewActivity::class.java) assertTrue(next.getStringExtra("url")!!.startsWith("https://"))
            if (cls == IntroSliderActivity::class.java) assertTrue(next.getBooleanExtra("openFromProfile", false))
        }
    }

    @Test
    fun editProfileIsSavedAndShownInAccount() {
        TestSupport.logIn(app, backend)
        val account = start(AccountActivity::class.java)
        account.view(app.getString(R.string.edit_profile)).performClick()
        val edit = startNext(account, EditProfileActivity::class.java)
        val save = edit.view(app.getString(R.string.save))
        // A name made of a single space counts as empty.
        edit.type(R.id.fullNameEditText, " ")
        save.performClick()
        assertEquals("Please fill your Full Name.", errorShown(edit))
        edit.type(R.id.fullNameEditText, "Budi Hartono")
        // 11 years old is under the 12-year minimum.
        pickDate(edit, edit.findViewById(R.id.birthdayTextView), yearsAgo(11))
        save.performClick()
        assertEquals("Minimum age must be 12 years old.", errorShown(edit))

        pickDate(edit, edit.findViewById(R.id.birthdayTextView), yearsAgo(30))
        edit.findViewById<View>(R.id.borderFemale).performClick()
        save.performClick()
        // The screen finishes only after the Backend accepted the save.
        assertTrue(waitUntil { edit.isFinishing })
        val user = backend.users().first()
        assertEquals("Budi Hartono", user.getString("name"))
        assertEquals(2, user.getInt("gender"))
        // The saved birthday string begins with the chosen year.
        assertEquals(yearsAgo(30).get(Calendar.YEAR).toString(), user.getString("birthday").take(4))

        // Delivers a RESULT_OK to the account screen, as returning from the edit would, so the
        // account screen reloads what it shows.
        shadowOf(account).receiveResult(Intent(app, EditProfileActivity::class.java), Activity.RESULT_OK, null)
        // The header again shows only the first word of the new full name.
        assertEquals("Budi", account.findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals(R.drawable.ic_profile_female, shadowOf(account.findViewById<ImageView>(R.id.iconGender).drawable).createdFromResId)
    }

    /** J10: the birthday picker rebuilt by the system (e.g. a rotation) closes, and the field opens one that still sets the date. */
    @Test
    fun birthdayPickerRecreatedClosesAndTheFieldStillSetsTheDate() {
        TestSupport.logIn(app, backend)
        val controller = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.birthdayTextView).performClick()
        ShadowLooper.idleMainLooper()
        // recreate() rebuilds the activity as a configuration change would. The picker that was
        // open must not come back.
        val edit = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        assertTrue(edit.supportFragmentManager.fragments.none { it is DatePickerDialog })
        pickDate(edit, edit.findViewById(R.id.birthdayTextView), yearsAgo(30))
        // The chosen date is shown in the field as dd MMM yyyy.
        assertEquals(DateUtils.formatDate(yearsAgo(30).time, "dd MMM yyyy"), edit.findViewById<TextView>(R.id.birthdayTextView).text.toString())
    }

    @Test
    fun changePasswordKeepsTheSessionAndOnlyTheNewPasswordLogsIn() {
        TestSupport.logIn(app, backend)
        val screen = start(ChangePasswordActivity::class.java)
        screen.type(R.id.oldPasswordEditText, "salah1234")
        screen.type(R.id.newPasswordEditText, "baru12345")
        screen.type(R.id.confirmPasswordEditText, "baru12345")
        screen.findViewById<View>(R.id.saveButton).performClick()
        var error: String? = null
        assertTrue(waitUntil { errorShown(screen)?.also { error = it } != null })
        // A wrong old password changes nothing, so the session key read next is still the original
        // one.
        assertEquals("Your old password is wrong.", error)

        val oldKey = prefs.getString("sessionKey")
        screen.type(R.id.oldPasswordEditText, PASSWORD)
        screen.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(waitUntil { screen.isFinishing })
        // A successful change stores a new session key, and the Backend maps that key to the same
        // user.
        assertNotEquals(oldKey, prefs.getString("sessionKey"))
        assertEquals(MOBILE, backend.sessions[prefs.getString("sessionKey")]!!.getString("mobile_number"))
        // Only the new password logs in after the change.
        assertNull(backend.login(MOBILE, PASSWORD))
        assertNotNull(backend.login(MOBILE, "baru12345"))
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        TestSupport.logIn(app, backend)
        val key = prefs.getString("sessionKey")
        val account = start(AccountActivity::class.java)
        account.view(app.getString(R.string.logout)).performClick()
        // Logout waits for confirmation in an AlertDialog; this clicks its positive button.
        confirmLatestDialog()
        assertTrue(waitUntil { shadowOf(account).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
        // The Backend removed the old session, and the app cleared its key but kept the intro
        // flag.
        assertFalse(backend.sessions.containsKey(key))
        assertTrue(prefs.getString("sessionKey").isEmpty())
        assertTrue(prefs.getBoolean("close_intro_slider"))
        // The next launch skips the intro and asks for a login.
        val splash = start(SplashscreenActivity::class.java)
        // Each poll idles 2 s of looper time, so the splash's delayed routing can run.
        assertTrue(waitUntil { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun memberQrShowsTheNumberAndTheValidVouchers() {
        TestSupport.logIn(app, backend)
        val screen = start(MemberQRActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitUntil { list.adapter!!.itemCount > 0 })
        // Exactly one voucher is listed for the seeded user.
        assertEquals(1, list.adapter!!.itemCount)

        val bitmap = (screen.findViewById<ImageView>(R.id.qrCodeImage).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Decodes the shown bitmap with ZXing. The QR code must hold the user's mobile number.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(MOBILE, read.text)

        // Measuring and laying out the list makes it create row views, so the first row can be
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<VoucherQrDialog>().single()
        // The voucher's code is shown in the dialog opened from its row.
        assertEquals("STAMP-7Q2MXA", dialog.requireView().findViewById<TextView>(R.id.promoCodeTextView).text.toString())
    }

    @Test
    fun fiveTapsOnTheVersionSwitchTheServerAndLogOut() {
        TestSupport.logIn(app, backend)
        val account = start(AccountActivity::class.java)
        val version = account.findViewById<View>(R.id.versionTextView)
        repeat(4) { version.performClick() }
        // Four taps open no dialog.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        version.performClick()
        confirmLatestDialog()
        // Confirming the fifth tap's dialog switches to DEVELOPMENT, stores the choice and the
        // staging API URL, clears the session and opens login.
        assertEquals(Server.EnvironmentType.DEVELOPMENT, Server.environmentType)
        assertEquals("Development", prefs.getString("serverType"))
        assertTrue(Server.apiUrl.startsWith("https://staging."))
        assertTrue(prefs.getString("sessionKey").isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushTokenIsStoredAndRegisteredAfterLogin() {
        // Reads the token task's result directly, without waiting on it.
        val token = FirebaseMessaging.getInstance().token.result
        // onNewToken stores the token in PreferenceStore before any login.
        Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get().onNewToken(token)
        assertEquals(token, prefs.getString("fcmToken"))

        val login = start(LoginActivity::class.java)
        // Typed with a leading 0 here, and the login still succeeds.
        login.type(R.id.mobileNumberEditText, "081234567890")
        login.type(R.id.passwordEditText, PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        val user = backend.users().first()
        // The token reaches the Backend user only after the login, as push_notification_key.
        assertTrue(waitUntil { user.has("push_notification_key") })
        assertEquals(token, user.getString("push_notification_key"))
    }
}
