/*
 * Lets the user pick a stored coupon or type a promotion code, and returns the chosen code, its
 * display name and the previewed grand total to the screen that opened it. start() puts the order
 * type in the companion object and passes the store code and order JSON as extras. onCreate shows
 * the coupon list that PromoPresenter builds from local data, then refreshes vouchers and rewards
 * from the network. Typing is debounced through the shared handler into
 * PromoPresenter.searchPromo, whose callbacks switch the result views. A coupon tap or the use
 * button asks PaymentPresenter for a preview, and onSuccessfulPreview sets RESULT_OK and finishes.
 */
package burgerking.id.android.activities.orders.payments.promos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import burgerking.id.android.R
import burgerking.id.android.activities.orders.payments.PaymentPresenter
import burgerking.id.android.activities.vouchers.ClaimVoucherActivity
import burgerking.id.android.adapters.CouponAdapter
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import app.ids.ResourceIds
import app.network.ApiRequest
import org.json.JSONObject
import app.util.AppConstants
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.ViewAnimations
import app.util.hide
import app.util.show
import java.text.SimpleDateFormat

class PromoEntryActivity : AppCompatActivity(),
    PromoPresenter.PromoView,
    PaymentPresenter.PaymentView {

    lateinit var presenter: PromoPresenter
    lateinit var paymentPresenter: PaymentPresenter
    lateinit var loadingDialog: LoadingDialog
    lateinit var adapter: CouponAdapter
    /**
     * Holds the latest search so that the next edit can cancel it before another one is scheduled.
     */
    var currentRequest: ApiRequest<*>? = null
    /**
     * Set on each non-empty edit; the debouncer compares it with the current time.
     */
    var lastSearchTime = 0L
    val debounceDelay = 300L
    /**
     * One handler serves the debounce, the loader runnables and the 150 ms result animations;
     * onTextChanged removes only the first three kinds.
     */
    val handler = Handler()

    companion object {
        // Kept in the companion, so it is shared by every instance; onCreate replaces it with the
        // parsed order JSON, which every preview request sends.
        lateinit var data: JSONObject
        // Must be set through start() before onCreate runs, because PaymentPresenter receives it
        // there; otherwise the default DELIVERY is used.
        var orderType: Order.Type = Order.Type.DELIVERY

        // An empty storeCode makes PromoPresenter search with the store value "reference".
        fun start(context: Activity, storeCode: String = "", json: String, orderType: Order.Type) {
            this.orderType = orderType
            val intent = Intent(context, PromoEntryActivity::class.java)
            intent.putExtra("storeCode", storeCode)
            intent.putExtra("jsonData", json)
            // The result comes back to the caller's onActivityResult under
            // AppConstants.promoRequestCode.
            context.startActivityForResult(intent, AppConstants.promoRequestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_promo_code_dialog)

        loadingDialog = LoadingDialog(this)
        presenter = PromoPresenter(this)
        paymentPresenter = PaymentPresenter(this, this, orderType)
        data = JSONObject(intent.getStringExtra("jsonData") ?: "")

        val editText = findViewById<EditText>(ResourceIds.promoCodeEditText)
        // AllCaps makes both the search and the use button send the code in upper case.
        val filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        editText.filters = filters

        // Searches only once typing has paused for debounceDelay
        val debouncerRunnable = Runnable {
            val currentTime = System.currentTimeMillis()
            // Example: an edit at t=1000 sets lastSearchTime to 1000, and the runnable posted 300
            // ms later runs at about 1300, so 1300 >= 1300 passes; earlier runnables were already
            // removed by onTextChanged.
            if (currentTime >= (lastSearchTime + debounceDelay)) {
                val bar = findViewById<ProgressBar>(ResourceIds.progressBar)
                // showSearchingLoader fades the bar out at 150 ms, and this fades it back in at
                // 300 ms, when the request really starts.
                ViewAnimations.fadeIn(bar)
                val input = findViewById<EditText>(ResourceIds.promoCodeEditText).text.toString()
                val storeCode = intent.getStringExtra("storeCode") ?: ""
                // Storing the request lets afterTextChanged cancel it if the user keeps typing.
                currentRequest = presenter.searchPromo(input, storeCode)
            }
        }

        // Built at once from what Realm already holds, so the list appears before the network
        // refresh finishes.
        val coupons = ArrayList(presenter.buildCouponItems())
        adapter = CouponAdapter(this, coupons,true) { selectedCoupon ->
            loadingDialog.show()
            paymentPresenter.requestPreview(data, selectedCoupon)
        }

        val noCoupons = coupons.size == 0
        // The dialog is shown only when nothing is stored and the "vouchers" cooldown has passed.
        // Both loads run either way, and the first callback to return closes the dialog.
        val vouchersNeedRefresh = noCoupons && ParticipationHelper.isCooldownElapsed(this, "vouchers", 300)

        if (vouchersNeedRefresh) {
            loadingDialog.show()
        }

        loadVouchers()
        loadRewards()

        findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PromoEntryActivity.adapter
        }

        // Posted 150 ms after a non-empty edit. It hides the result, the coupon list and the
        // placeholder, and shows the clear icon.
        val showSearchingLoader = Runnable {
            ViewAnimations.fadeOut(findViewById(ResourceIds.validPromoLayout))
            ViewAnimations.slideFadeOut(findViewById(ResourceIds.couponLayout))
            ViewAnimations.fadeOut(findViewById(ResourceIds.placeholder))
            findViewById<ImageView>(ResourceIds.closeIconSearch).show()
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
        }

        // Posted when the field becomes empty. It brings the coupon list back and hides the clear
        // icon.
        val resetSearchLoader = Runnable {
            ViewAnimations.fadeOut(findViewById(ResourceIds.validPromoLayout))
            ViewAnimations.slideFadeIn(findViewById(ResourceIds.couponLayout))
            findViewById<ImageView>(ResourceIds.closeIconSearch).hide()
            ViewAnimations.fadeOut(findViewById(ResourceIds.placeholder))
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
        }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Dropping the pending runnables on each change means only the last edit's
                // runnables run. The delayed animations from the result callbacks are not removed.
                handler.removeCallbacks(debouncerRunnable)
                handler.removeCallbacks(showSearchingLoader)
                handler.removeCallbacks(resetSearchLoader)
            }

            override fun afterTextChanged(editable: Editable) {
                // Runs on every edit, clearing included, so a slow response for older text does
                // not replace the current state.
                currentRequest?.cancel(true)
                if (editable.isNotEmpty()) {
                    lastSearchTime = System.currentTimeMillis()
                    handler.postDelayed(showSearchingLoader, 150)
                    handler.postDelayed(debouncerRunnable, debounceDelay)
                } else {
                    handler.postDelayed(resetSearchLoader, 150)
                }
            }
        }

        val textField = findViewById<EditText>(ResourceIds.promoCodeEditText)
        textField.addTextChangedListener(textWatcher)

        val swipe = findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)

        // Each load callback stops the refresh spinner, whether it succeeds or fails.
        swipe.setOnRefreshListener {
            loadVouchers()
            loadRewards()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.dismissSafely()
    }

    /**
     * Opens the claim screen without waiting for a result.
     */
    fun ClaimVoucherOnClick(v: View) {
        startActivity(Intent(this, ClaimVoucherActivity::class.java))
    }

    /**
     * The response must contain "name" and "end_date"; getString throws a JSONException if either
     * is missing. The 150 ms delay keeps these animations after the loader runnables.
     */
    override fun onPromoFound(response: JSONObject) {
        loadingDialog.dismissSafely()
        handler.postDelayed({
            ViewAnimations.fadeIn(findViewById(ResourceIds.validPromoLayout))
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
            ViewAnimations.fadeOut(findViewById(ResourceIds.placeholder))
        }, 150)

        val promoNameTextView = findViewById<TextView>(ResourceIds.promoNameTextView)
        val promoName = response.getString("name")
        promoNameTextView.text = AppUtils.capitalizeWords(promoName)

        val endDateTextView = findViewById<TextView>(ResourceIds.endDateTextView)
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        val extractedDate = response.getString("end_date")
        val parsedDate = DateUtils.parseDate(extractedDate)
        // The end date is parsed by DateUtils and shown in the "dd MMM yyyy" pattern of the
        // default locale.
        endDateTextView.text = dateFormat.format(parsedDate)
    }

    /**
     * Shows the placeholder in place of the result layout.
     */
    override fun onInvalidPromo() {
        handler.postDelayed({
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
            ViewAnimations.fadeIn(findViewById(ResourceIds.placeholder))
            ViewAnimations.fadeOut(findViewById(ResourceIds.validPromoLayout))
        }, 150)
        loadingDialog.dismissSafely()
    }

    /**
     * Reached from searchPromo for any failure that is not an invalid code.
     */
    override fun onPromoError(error: ANError) {
        handler.postDelayed({
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
            ViewAnimations.fadeIn(findViewById(ResourceIds.placeholder))
            ViewAnimations.fadeOut(findViewById(ResourceIds.validPromoLayout))
        }, 150)
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }

    /**
     * PaymentPresenter failures come here, for example a failed preview; only the progress bar is
     * reset.
     */
    override fun onError(error: ANError) {
        handler.postDelayed({
            ViewAnimations.fadeOut(findViewById(ResourceIds.progressBar))
        }, 150)
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }

    fun closeIconSearchOnClick(v: View) {
        // This triggers the watcher's empty branch, which cancels the search and schedules
        // resetSearchLoader.
        findViewById<EditText>(ResourceIds.promoCodeEditText).setText("")
    }

    fun closeOnClick(v: View) {
        finish()
    }

    /**
     * couponItem is set when a coupon was tapped and null after the use button, when the typed
     * text serves as both code and name. The extras are put on this activity's own launch intent,
     * so the result also still carries storeCode and jsonData.
     */
    override fun onSuccessfulPreview(
        response: JSONObject,
        couponItem: CouponAdapter.CouponItem?,
        promoCode: String?
    ) {
        loadingDialog.dismissSafely()

        if (couponItem != null) {
            intent.putExtra("promotionName", couponItem.getSubtitle())
            intent.putExtra("promotionCode", couponItem.getName())
        } else {
            val promotionCode = findViewById<EditText>(ResourceIds.promoCodeEditText).text.toString()
            intent.putExtra("promotionCode", promotionCode)
            intent.putExtra("promotionName", promotionCode)
        }

        // The preview response must contain grand_total, or getDouble throws.
        intent.putExtra("grandTotal", response.getDouble("grand_total"))

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * These two overrides only pass on to the PaymentView implementations.
     */
    override fun onPaymentSettingsLoaded(paymentSettings: PaymentPresenter.PaymentSettings) {
        super.onPaymentSettingsLoaded(paymentSettings)
    }

    override fun onOrderCreated(orderResult: Order) {
        super.onOrderCreated(orderResult)
    }

    fun useButtonOnClick(v: View) {
        loadingDialog.show()
        val promoCodeEditText = findViewById<EditText>(ResourceIds.promoCodeEditText)
        // The typed code is sent even if the search has not confirmed it.
        paymentPresenter.requestPreview(data, null, promoCodeEditText.text.toString())
    }

    /**
     * Each success rebuilds the whole list from Realm, so whichever load finishes last shows
     * vouchers and rewards together. A failure leaves the list as it is.
     */
    fun loadRewards() {
        Reward.fetchRewards(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
                adapter.setItems(ArrayList(presenter.buildCouponItems()))
            }

            override fun onError(e: ANError?) {
                loadingDialog.dismissSafely()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }
        })
    }

    /**
     * This does the same work as loadRewards, but for vouchers.
     */
    fun loadVouchers() {
        Voucher.fetchVouchers(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
                adapter.setItems(ArrayList(presenter.buildCouponItems()))
            }

            override fun onError(e: ANError?) {
                loadingDialog.dismissSafely()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }
        })
    }
}
