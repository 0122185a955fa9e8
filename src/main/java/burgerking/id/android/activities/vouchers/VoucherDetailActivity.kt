/*
 * Shows one stored voucher, looked up by the id or template id passed in the intent; if neither
 * resolves to a voucher, the screen shows a toast and closes. onCreate loads the voucher into the
 * lateinit voucher field, then bindVoucherData fills the views from it, and the click handlers and
 * dialog callbacks read that field afterwards. A voucher whose end date is today gets a per-second
 * countdown that refreshes vouchers through VoucherRefreshCallback when it runs out. Ordering goes
 * through OrderTypeDialog, whose callbacks open the redeem dialog for the chosen order type. An
 * optional in-app review request is suppressed by a stored flag once a launched review flow
 * completes.
 */
package burgerking.id.android.activities.vouchers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.data.realm.ProductVariant
import app.util.AppUtils
import app.util.DateUtils
import app.util.OrderPreferences
import app.util.PreferenceStore
import app.util.formatDate
import app.util.hide
import app.util.show
import app.util.showToast

import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.dialogs.CouponOrderNowDialog
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.OrderTypeDialog
import burgerking.id.android.dialogs.VoucherQrDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Voucher
import burgerking.id.android.tabs.selectStores.SelectStoreActivity

import com.google.android.play.core.review.ReviewInfo

import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import androidx.core.os.bundleOf

import kotlinx.android.synthetic.main.activity_voucher_detail.*

import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.component1
import com.google.firebase.dynamiclinks.ktx.component2
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters

import com.google.firebase.ktx.Firebase

import com.google.android.gms.tasks.Task

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements OrderTypeDialog.Callback so the order type dialog can report the user's choice back
 * to this screen.
 */
class VoucherDetailActivity : AppCompatActivity(), OrderTypeDialog.Callback {

    /**
     * Created in onCreate and dismissed on pause; VoucherRefreshCallback also dismisses it after a
     * refresh.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Only initialised when a review is requested in onCreate, and onReviewInfoReady is only
     * reached from that branch.
     */
    lateinit var reviewManager: ReviewManager
    lateinit var preferences: PreferenceStore

    /**
     * Assigned once in onCreate before bindVoucherData runs; reading it before then throws.
     */
    lateinit var voucher: Voucher
    // The last-day countdown, cancelled when the screen is destroyed.
    var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_detail)
        loadingDialog = LoadingDialog(this)
        preferences = PreferenceStore(this)

        // 0 means the extra is absent.
        val voucherId = intent.getIntExtra("id", 0)
        val templateId = intent.getIntExtra("templateId", 0)

        // With no usable extra there is nothing to look up, so the screen closes before any view
        // is bound.
        if (voucherId == 0 && templateId == 0) {
            showToast("Voucher not found")
            finish()
            return
        }

        // A non-zero id wins, so the template id is only used when the id extra is absent.
        val retrievedVoucher = if (voucherId != 0) Voucher.Factory.findById(voucherId) else Voucher.Factory.findByTemplateId(templateId)

        if (retrievedVoucher == null) {
            showToast("Voucher is invalid")
            finish()
            return
        }
        voucher = retrievedVoucher
        bindVoucherData()

        // Both conditions must hold: the caller asked for a review, and no earlier review flow has
        // completed.
        if (intent.getBooleanExtra("requestForReview", false) && !preferences.getBoolean("inAppReviewShown")) {
            reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().apply {
                addOnCompleteListener { onReviewInfoReady(it) }
            }
        }
    }

    /**
     * Dismisses the loading dialog on every pause, so it never remains over a screen the user has
     * left.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog.dismissSafely()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Fills every view from voucher and then decides whether the share button is visible; it does
     * not reset views it leaves untouched, such as the order button or description.
     */
    fun bindVoucherData() {
        voucherCodeTextView.text = voucher.code
        couponImage.setImageURI(voucher.pictureUrl)
        couponImage.hierarchy.setPlaceholderImage(R.drawable.ic_main_logo)
        couponNameTextView.text = voucher.name

        // set qr code layout
        if (voucher.code == "") qrCodeLayout.visibility = View.GONE
        else qrCodeLayout.visibility = View.VISIBLE

        // hide order now button if redemption channel is offline
        if (voucher.redemptionChannel == Voucher.RedemptionChannel.OFFLINE) orderNowLayout.hide()

        // Date display: when the end date falls on a day other than today, the date range is
        // shown; when it is today, a live countdown replaces it.
        howToUseTextView.text = voucher.instructions

        //validity format
        if (DateUtils.startOfDay(DateUtils.startOfToday()) != DateUtils.startOfDay(voucher.endDate!!)){
            todayValidateLayout.hide()
            validityTextView.show()
            // When both dates fall in the same year, the year is printed only once, after the end
            // date; otherwise both dates carry their year.
            validityTextView.text =
                if (voucher.startDate!!.year == voucher.endDate!!.year) "Valid from ${voucher.startDate.formatDate("dd MMM") } - ${voucher.endDate.formatDate("dd MMM yyyy") }"
                else "Valid from ${voucher.startDate.formatDate("dd MMM yyyy") } - ${voucher.endDate.formatDate("dd MMM yyyy") }"
        } else {
            validityTextView.hide()
            todayValidateLayout.show()
            // Duration is the time left until the end of today. At 23:00:00 this is about
            // 3,600,000 ms, so the first tick shows roughly 01:00:00. Ticks come once per second.
            countDownTimer = object: CountDownTimer(DateUtils.endOfDay(DateUtils.startOfDay(DateUtils.startOfToday())).time - Date().time, 1000){

                override fun onTick(millisUntilFinished: Long) {
                    todayVallidityTextView.text = "Expiring in ${formatCountdown(millisUntilFinished)}"
                }

                override fun onFinish() {
                    // the voucher expired at the end of the day, reload the vouchers
                    Voucher.Factory.fetchVouchers(this@VoucherDetailActivity, VoucherRefreshCallback(this@VoucherDetailActivity))
                    // Stops the timer after the refresh is started.
                    cancel()
                }

            }.start()
        }

        // The description view stays in its layout default when the description is null or empty.
        if (!voucher.description.isNullOrEmpty()) {
            descriptionTextView.text = voucher.description
            descriptionTextView.show()
        }

        // The terms section is hidden only when the plain terms are empty and there are no HTML
        // terms; termsAndConditions must be non-null here.
        if (voucher.termsAndConditions!!.isEmpty() && voucher.htmlTermsAndConditions == null) termsLayout.visibility = View.GONE
        else {
            termsLayout.visibility = View.VISIBLE

            // HTML terms take precedence: when present they are rendered in the web view and the
            // plain text view is hidden.
            if (voucher.htmlTermsAndConditions != null ) {
                termsAndConditionTextView.hide()
                // A stylesheet is prepended to the HTML terms. It resets margins, padding and
                // borders on common elements, loads a font from the app's font resources, and sets
                // text colour, size and list styles.
                tncWebView.loadDataWithBaseURL("", "<style>@font-face { font-family: dinproRegular; src: url('file:///android_res/font/flamesans_regular.otf'); }html, body, div, span, applet, object, iframe, h1, h2, h3, h4, h5, h6, p, \n" +
                        "blockquote, pre, a, abbr, acronym, address, big, cite, code, del, dfn, em, img, \n" +
                        "ins, kbd, q, s, samp, small, strike, strong, sub, sup, tt, var, b, u, i, center, \n" +
                        "dl, dt, dd, ol, ul, li, fieldset, form, label, legend, table, caption, tbody, \n" +
                        "tfoot, thead, tr, th, td, article, aside, canvas, details, embed, figure, figcaption, \n" +
                        "footer, header, hgroup, menu, nav, output, ruby, section, summary, time, mark, audio, \n" +
                        "video { margin: 0; padding: 0; border: 0; font-size: 100%; font: inherit;\n" +
                        "vertical-align: baseline;} article, aside, details, figcaption, figure, footer, \n" +
                        "header, hgroup, menu, nav, section { display: block; } body { line-height: 1; font-family:dinproRegular; p { font-family: dinproRegular; } }\n" +
                        "ol, ul { list-style: none; } blockquote, q { quotes: none; } blockquote:before, \n" +
                        "blockquote:after, q:before, q:after { content: ''; content: none; } table {\n" +
                        "border-collapse: collapse; border-spacing: 0; } p, li { color: #2B131A; font-size: 14px;\n" +
                        "line-height: 1.7; font-family: dinproRegular; } p { padding-bottom: 10px; }\n" +
                        "a { color: #00A79D; font-size: 14px; text-decoration: none; } em { font-style: italic; }\n" +
                        "strong { font-weight: 900; } ul { list-style: circle; padding: 0 0 10px 27px; }\n" +
                        "ol { list-style-type: decimal; padding: 0 0 10px 27px; }</style>"+voucher.htmlTermsAndConditions, "text/html", "UTF-8", "")
            }
            else {
                // Plain-text terms are used only when no HTML terms exist.
                tncWebView.hide()
                termsAndConditionTextView.text = voucher.termsAndConditions
            }

        }
        updateShareButtonVisibility()
    }

    /**
     * option defaults to null, which is what the delivery path passes.
     */
    fun showRedeemDialog(orderType: Order.Type, option: Order.Option? = null) {
        // Requires landscapePictureUrl and endDate to be set on the voucher.
        CouponOrderNowDialog.Factory.create(voucher.name, voucher.landscapePictureUrl!!, voucher.code, voucher.endDate!!, orderType, option).apply {
            show(this@VoucherDetailActivity.supportFragmentManager, tag)
        }
    }

    fun voucherQROnClick(view: View) {
        // Without permission to write system settings, the system settings screen is opened;
        // brightness is raised later in onActivityResult if permission was granted. Either way,
        // the QR dialog opens at once.
        if(!AppUtils.canWriteSettings(this)){
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${packageName}"))
            startActivityForResult(intent, 123)
        } else AppUtils.saveAndMaxBrightness(this)

        // The dialog is told to restore brightness when it closes, undoing saveAndMaxBrightness.
        VoucherQrDialog.newInstance(voucher.code, restoreBrightnessOnExit = true).apply {
            show(this@VoucherDetailActivity.supportFragmentManager, tag)
        }
    }

    /**
     * Builds a short dynamic link asynchronously. Its preview shows the voucher's name and
     * picture, and it targets this app's package on Android.
     */
    fun shareButtonOnClick(view: View) {
        Firebase.dynamicLinks.shortLinkAsync { setLink(Uri.parse("https://campaign.shop.example/renyah/"))
            setDomainUriPrefix("https://links.shop.example")
            socialMetaTagParameters {
                setTitle(voucher.name)
                setDescription("Menangkan Mobil Toyota Avanza Sekarang!")
                setImageUrl(Uri.parse(voucher.pictureUrl))
            }
            androidParameters(packageName) {}
        }.addOnSuccessListener { (shortLink, _) ->
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The share text is the stored share description, then a newline, then the short link.
            intent.putExtra(Intent.EXTRA_TEXT, preferences.getString("shareVoucherDescription")+"\n"+shortLink)
            intent.type = "text/plain"
            this@VoucherDetailActivity.startActivity(Intent.createChooser(intent, null))
        }.addOnFailureListener {
            Toast.makeText(this, "Error generate link", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The user's choice comes back through onTakeAwayChosen, onDineInChosen or onDeliveryChosen.
     */
    fun orderNowOnClick(view: View) {
        OrderTypeDialog().apply {
            show(this@VoucherDetailActivity.supportFragmentManager, tag)
        }
    }

    /**
     * Takeaway is redeemed as a pre-order and dine-in as an at-store order; delivery passes no
     * option.
     */
    override fun onTakeAwayChosen() {
        showRedeemDialog(Order.Type.TAKEOUT, Order.Option.PRE_ORDER)
    }

    override fun onDineInChosen() {
        showRedeemDialog(Order.Type.DINEIN, Order.Option.AT_STORE)
    }

    override fun onDeliveryChosen() {
        showRedeemDialog(Order.Type.DELIVERY)
    }

    /**
     * Delivery is routed to startDeliveryOrder. Other types need a non-null option; a null option
     * does nothing.
     */
    fun onOrderTypeSelected(orderType: Order.Type, option: Order.Option?) {
        if (orderType == Order.Type.DELIVERY) {
            startDeliveryOrder()
        } else {
            option?.let {
                startStoreSelection(orderType, it)
            }
        }
    }

    /**
     * Starts a delivery order, preselecting the voucher's product when it has one.
     */
    fun startDeliveryOrder() {
        val variantCode = voucher.variantCode

        // A null or blank variant code opens delivery ordering with no product preselected.
        if (variantCode.isNullOrBlank()) {
            OrderHomeActivity.startOrder(this, Order.Type.DELIVERY)
            return
        }

        // A variant found locally is passed by its id; an unknown code is passed as the code
        // itself.
        val productVariant = ProductVariant.ProductVariantFactory.findByCode(variantCode)

        if (productVariant != null) {
            val bundle = bundleOf("variantID" to productVariant.id)
            OrderHomeActivity.startOrder(this@VoucherDetailActivity, Order.Type.DELIVERY, bundle)
        } else {
            // The code names no local variant yet, so the menu finds it by code after the sync.
            OrderHomeActivity.startOrder(this, Order.Type.DELIVERY, bundleOf("variantCode" to variantCode))
        }
    }

    /**
     * The order option is saved before store selection starts.
     */
    fun startStoreSelection(orderType: Order.Type, option: Order.Option) {
        OrderPreferences.saveOrderOption(this@VoucherDetailActivity, option)
        // The voucher's variant code is passed unchanged, even when null.
        val bundle = bundleOf("variantCode" to voucher.variantCode)

        SelectStoreActivity.start(this@VoucherDetailActivity, orderType, bundle)
    }

    /**
     * A failed request for review info is ignored, so the inAppReviewShown flag stays unset and a
     * later visit can try again.
     */
    private fun onReviewInfoReady(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            reviewManager.launchReviewFlow(this, reviewInfo)
                .addOnCompleteListener {
                    onReviewFlowComplete(it)
                }
        }
    }

    /**
     * The flag is set on completion of the review flow, whatever the user did inside it, so later
     * visits skip the review request.
     */
    private fun onReviewFlowComplete(task: Task<Void>) {
        Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_SHORT).show()
        preferences.putBoolean("inAppReviewShown", true)
    }

    /**
     * Splits a millisecond duration into zero-padded hours, minutes and seconds. For example,
     * 3,723,000 ms gives 01:02:03.
     */
    fun formatCountdown(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        // Whole hours are subtracted first, then whole minutes, so each field holds only its
        // remainder.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * The share button is shown only when this voucher's template id equals the share voucher id
     * stored in preferences.
     */
    fun updateShareButtonVisibility() {
        val shareVoucherId = preferences.getInt("shareVoucherId")
        if (voucher.templateId == shareVoucherId) shareButton.show() else shareButton.hide()
    }

    /**
     * Returns RESULT_OK to the caller, just as the system back press does.
     */
    fun backIconOnClick(view: View) {
        setResult(RESULT_OK)
        finish()
    }

    fun copyVoucherCodeOnClick(view: View) {
        AppUtils.copyCodeToClipboard(voucher.code, this)
    }

    /**
     * Handles the return from the write-settings screen opened by voucherQROnClick.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // This request code must match the one passed to startActivityForResult in
        // voucherQROnClick.
        if(requestCode == 123) {
            if(Settings.System.canWrite(applicationContext)) {
                AppUtils.saveAndMaxBrightness(this)
            }
        }
    }

    /**
     * Sets RESULT_OK before finishing, so the caller receives the same result as from the back
     * icon.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
