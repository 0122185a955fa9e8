/*
 * Shows the cart on a confirmation screen and keeps its price summary in step with a server
 * preview. onCreate reads the order type and promo from OrderPreferences and starts voucher and
 * reward fetches when their cooldown has passed. It then wires the notes field and calls bindCart,
 * which loads the CartStore items and calls loadPreview. loadPreview posts the prepareJSONData
 * body to a preview endpoint, and CartPreviewCallback writes totals, fees, tax, discount and free
 * items into the views and into the grandTotal and outletName fields. A promo change, from a
 * PromoEntryActivity result or the remove button, updates promoCode and preferences and then calls
 * loadPreview again.
 */
package burgerking.id.android.activities.orders

import app.adapters.CartAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import burgerking.id.android.R
import burgerking.id.android.activities.orders.payments.promos.PromoEntryActivity
import burgerking.id.android.core.OmniEndPoint
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import app.data.realm.Order2
import com.androidnetworking.error.ANError
import app.ids.ResourceIds
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType
import io.realm.RealmResults
import app.network.ResponseListener
import org.json.JSONObject
import app.network.ApiRequest
import app.util.AnalyticsLogger
import app.util.AnalyticsTracker
import app.util.AppConstants
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.CartStore
import app.util.OrderPreferences
import app.util.OrderingApi
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.UserProfile
import app.util.getAppVersion
import app.util.getDoubleOrNull
import app.util.hide
import app.util.show
import app.util.toErrorMap
import app.util.toMap
import java.util.Date

class CartConfirmationActivity : AppCompatActivity() {
    /**
     * Assigned in bindCart from CartStore.items(). Read by loadPreview's empty check, by
     * CartAdapter and by the analytics counts, so it must be set before loadPreview first runs.
     */
    lateinit var items: RealmResults<Order2>
    lateinit var loadingDialog: LoadingDialog
    lateinit var preferences: PreferenceStore
    /**
     * Set from the preview's grand_total, or to 0.0 for an empty cart. continueCartOnClick sends
     * it as revenue and checkout value.
     */
    var grandTotal: Double = 0.0
    /**
     * Blank means no promo. It is sent as "promotion" in every preview body, and whether it is
     * blank decides if a failed preview retries and which promo layout is shown.
     */
    var promoCode: String = ""
    var promotionName: String = ""
    /**
     * Updated from store_name only when a preview response contains that key, otherwise it keeps
     * its previous value. It is passed to OrderConfirmationActivity for non-delivery orders.
     */
    var outletName: String = ""
    /**
     * Holds DELIVERY until onCreate reads the saved type. It picks the preview endpoint, the next
     * screen, the fee rows, and whether the free-delivery and minimum-order checks apply.
     */
    var orderType: Order.Type = Order.Type.DELIVERY

    /**
     * Puts the continue button into its busy state: spinner shown, label gone, clicks off and a
     * lighter background. The preview callback also uses it to block checkout below the minimum
     * order value.
     */
    fun showContinueLoading() {
        val progressBar = findViewById<ProgressBar>(ResourceIds.progressBar)
        progressBar.visibility = View.VISIBLE

        val continueText = findViewById<TextView>(ResourceIds.continueText)
        continueText.visibility = View.GONE

        val continueButton = findViewById<RelativeLayout>(ResourceIds.continueButton)
        continueButton.isClickable = false

        val backgroundResource = R.drawable.rounded_light_orange
        continueButton.setBackgroundResource(backgroundResource)
    }

    /**
     * Undoes showContinueLoading: it hides the spinner, shows the label, turns clicks back on and
     * restores the normal background.
     */
    fun hideContinueLoading() {
        val progressBar = findViewById<ProgressBar>(ResourceIds.progressBar)
        progressBar.visibility = View.GONE

        val continueText = findViewById<TextView>(ResourceIds.continueText)
        continueText.visibility = View.VISIBLE

        val continueButton = findViewById<RelativeLayout>(ResourceIds.continueButton)
        continueButton.isClickable = true

        val backgroundResource = R.drawable.rounded
        continueButton.setBackgroundResource(backgroundResource)
    }


    /**
     * Passes the same body a preview would send, plus the order type, to PromoEntryActivity. The
     * chosen promo comes back through onActivityResult.
     */
    fun addPromoOnClick(view: View) {
        val data = prepareJSONData().toString()
        PromoEntryActivity.start(
            this,
            json = data,
            orderType = orderType,
        )
    }

    fun backButtonOnClick(view: View) {
        finish()
    }

    /**
     * Logs a Branch INITIATE_PURCHASE event in IDR and a begin-checkout event with grandTotal and
     * items.size. It then sends delivery orders to ChooseLocationActivity and every other type to
     * OrderConfirmationActivity with outletName.
     */
    fun continueCartOnClick(view: View) {

        val branchUniversalObject = AppUtils.createBranchObject("Start Checking Out", "User Starts Checkout Proccess", "start_checkout")

        BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
            .addContentItems(branchUniversalObject)
            .setRevenue(grandTotal)
            .setCurrency(CurrencyType.IDR)
            .logEvent(this)

        AnalyticsTracker.beginCheckoutEvent(this, grandTotal, items.size)

        if(orderType == Order.Type.DELIVERY) {
            val chooseLocationActivity = Intent(this, ChooseLocationActivity::class.java)
            startActivity(chooseLocationActivity)
        } else {
            val orderConfirmationActivity = Intent(this, OrderConfirmationActivity::class.java)
            orderConfirmationActivity.putExtra("outletName", outletName)
            startActivity(orderConfirmationActivity)
        }
    }

    /**
     * Builds the preview body. "type" is read again from OrderPreferences here, while "promotion"
     * uses the in-memory promoCode, so a retry only drops the promo once clearPromo has blanked
     * that field.
     */
    fun prepareJSONData(): JSONObject {
        val data = JSONObject()
        data.put("items", CartStore.toJsonArray())
        data.put("merchant", 1)
        val storeId = OrderPreferences.getStoreCode(this)
        data.put("store", storeId)

        val orderType = OrderPreferences.getOrderType(this).value
        data.put("type", orderType)
        data.put("promotion", promoCode)
        data.put("channel", AppConstants.orderChannel)
        data.put("app_build_number", getAppVersion().versionCode)
        return data
    }

    /**
     * Requests a price preview for the current cart. The response is handled asynchronously by
     * CartPreviewCallback.
     */
    fun loadPreview() {
        // An empty cart sends no request: the summary rows show "-", grandTotal becomes 0.0, a
        // toast is shown and the activity finishes.
        if (items.size == 0) {
            val minimumLayout = findViewById<RelativeLayout>(ResourceIds.minimumOrderInformationLayout)
            minimumLayout.hide()
            findViewById<TextView>(ResourceIds.subtotalTextView).text = "-"
            findViewById<TextView>(ResourceIds.ppnTextView).text = "-"
            findViewById<TextView>(ResourceIds.grandTotalTextView).text =
                "-"
            grandTotal = 0.0
            Toast.makeText(this, "Please select the menu first.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // The continue button stays unclickable while the preview is in flight. onResponse
        // re-enables it only when the minimum order check passes; onError re-enables it when no
        // retry without the promo follows.
        showContinueLoading()
        val request: ApiRequest<*>
        // Delivery uses the delivery preview path; takeout and any other type use the v2 orders
        // preview. Both receive the same body.
        request = if (orderType == Order.Type.DELIVERY) {
            OrderingApi.buildPostRequest(this, "deliveries/preview", prepareJSONData())
        } else {
            OrderingApi.buildPostRequest(this, "v2/orders/preview", prepareJSONData())
        }
        // The callback gets the request only to log its URL, and the activity whose views and
        // fields it updates.
        request.getAsJSONObject(CartPreviewCallback(request, this))
    }

    /**
     * Handles the result of one preview request. Both paths first log to AnalyticsLogger the URL,
     * a timestamp, the result, the user's mobile number and email, and a body rebuilt by
     * prepareJSONData at callback time.
     */
    class CartPreviewCallback(
        private val request: ApiRequest<*>,
        private val activity: CartConfirmationActivity
    ) : ResponseListener {
        /**
         * anError is forced non-null with !!, so a null error throws here before anything is
         * logged or reset.
         */
        override fun onError(anError: ANError?) {
            AnalyticsLogger.logOmniRequest(
                OmniEndPoint.CART_PREVIEW,
                request.getUrl(),
                activity.prepareJSONData().toMap(),
                Date(),
                anError!!.toErrorMap(),
                anError.errorCode,
                UserProfile.getMobileNumber(activity),
                UserProfile.getEmail(activity)
            )

            // A failed preview with a promo applied drops the promo from memory and preferences,
            // then requests again without it. The retry has a blank promo code, so a second
            // failure skips this branch and cannot loop. A failure without a promo makes the
            // continue button usable again.
            if(activity.promoCode.isNotBlank()) {
                activity.clearPromo()
                activity.loadPreview()
            } else {
                activity.hideContinueLoading()
            }
            // Runs after the retry or the button reset in both branches, so the retry request is
            // already issued when this error is handled.
            BaseApiRequest.handleError(activity, anError)
        }
        override fun onResponse(response: JSONObject) {
            AnalyticsLogger.logOmniRequest(
                OmniEndPoint.CART_PREVIEW,
                request.getUrl(),
                activity.prepareJSONData().toMap(),
                Date(),
                response.toMap(),
                200,
                UserProfile.getMobileNumber(activity),
                UserProfile.getEmail(activity)
            )

            // total, delivery_fee, tax.value, grand_total, discount_value and free_items are read
            // with throwing getters, so a response missing any of them raises JSONException. The
            // two isNull checks fall back to 0.0 for null or absent keys.
            val subTotal = response.getDouble("total")
            val minimum = if (!response.isNull("free_delivery_tier")) response.getDouble("free_delivery_tier") else 0.0
            val deliveryFee = response.getDouble("delivery_fee")
            val takeawayFee = response.getDoubleOrNull("takeaway_fee")

            // Positive while the subtotal is below the free-delivery tier. For example, tier
            // 100000 and total 85000 give 15000 for the hint. With no tier, minimum is 0.0 and the
            // difference is negative, so the hint is hidden.
            val difference = minimum - subTotal
            if (response.has("store_name")) {
                activity.outletName = response.getString("store_name")
            }
            val deliverySurcharge = if (!response.isNull("delivery_surcharge")) response.getDouble("delivery_surcharge") else 0.0

            // The label comes from the stored "orderFeeText" preference, and the amount beside it
            // is delivery_surcharge.
            activity.findViewById<TextView>(ResourceIds.orderFee).text = activity.preferences.getString("orderFeeText")
            activity.findViewById<TextView>(ResourceIds.orderFeeTextView).text =
                AppUtils.formatWholeAmount(deliverySurcharge)

            val taxObject = response.getJSONObject("tax")
            val tax = taxObject.getDouble("value")
            // Only the tax is floored before display, so 10454.55 shows as 10454. The other
            // amounts go to formatWholeAmount as received.
            val roundedTax = Math.floor(tax)
            activity.findViewById<TextView>(ResourceIds.ppnTextView).text =
                AppUtils.formatWholeAmount(roundedTax)
            activity.findViewById<TextView>(ResourceIds.subtotalTextView).text =
                AppUtils.formatWholeAmount(subTotal)
            activity.findViewById<TextView>(ResourceIds.deliveryFeeTextView).text =
                AppUtils.formatWholeAmount(deliveryFee)
            activity.findViewById<TextView>(ResourceIds.takeawayFeeTextView).text =
                AppUtils.formatWholeAmount(takeawayFee ?: 0.0)
            // Kept unformatted on the activity for checkout and analytics, and displayed with an
            // "Rp. " prefix.
            activity.grandTotal = response.getDouble("grand_total")
            activity.findViewById<TextView>(ResourceIds.grandTotalTextView).text =
                "Rp. " + AppUtils.formatWholeAmount(activity.grandTotal)
            val layout: RelativeLayout
            // The free-delivery hint shows the shortfall and the current delivery_fee, and only
            // for delivery orders.
            if (difference > 0 && activity.orderType == Order.Type.DELIVERY) {
                layout = activity.findViewById(ResourceIds.freeDeliveryInfoLayout)
                layout.show()
                val textView = activity.findViewById<TextView>(ResourceIds.freeDeliveryDifferenceTextView)
                textView.text = "Tambah Rp " + AppUtils.formatWholeAmount(difference) + " untuk mendapatkan"
                val freeDeliveryTextView = activity.findViewById<TextView>(ResourceIds.freeDeliveryTextView)
                freeDeliveryTextView.text = "Rp " + AppUtils.formatWholeAmount(deliveryFee)
            } else {
                val relativeLayout = activity.findViewById<RelativeLayout>(ResourceIds.freeDeliveryInfoLayout)
                relativeLayout.hide()
            }
            // Below the minimum order value the continue button stays disabled.
            val relativeLayout: RelativeLayout
            // Compares the raw total with the stored int min_transaction_value, for delivery only.
            // For example, total 40000 against minimum 50000 shows the notice. Takeout is never
            // blocked here.
            if (response.getDouble("total") < activity.preferences.getInt("min_transaction_value") && activity.orderType == Order.Type.DELIVERY) {
                activity.findViewById<TextView>(ResourceIds.minimumOrderValueTextView).text =
                    "Belum memenuhi nilai order minimum (Rp " + AppUtils.formatIntegerAmount(
                        activity.preferences.getInt(
                            "min_transaction_value"
                        )
                    ) + ")"
                relativeLayout =
                    activity.findViewById(ResourceIds.minimumOrderInformationLayout)
                relativeLayout.show()
                activity.showContinueLoading()
            } else {
                relativeLayout =
                    activity.findViewById(ResourceIds.minimumOrderInformationLayout)
                relativeLayout.hide()
                activity.hideContinueLoading()
            }
            // With no code, the add-promo entry shows and the discount row is hidden. With a code,
            // the applied layout shows promotionName, the saved display name, not the code.
            if (activity.promoCode.length == 0) {
                var constraintLayout: ConstraintLayout
                constraintLayout = activity.findViewById(ResourceIds.addPromoLayout)
                constraintLayout.show()
                constraintLayout = activity.findViewById(ResourceIds.promoAppliedLayout)
                constraintLayout.hide()
                val layoutPromotion = activity.findViewById<RelativeLayout>(ResourceIds.promotionLayout)
                layoutPromotion.hide()
            } else {
                var constraintLayout: ConstraintLayout
                val promoCodeTextView = activity.findViewById<TextView>(ResourceIds.promoCodeTextView)
                promoCodeTextView.text = activity.promotionName
                constraintLayout = activity.findViewById(ResourceIds.addPromoLayout)
                constraintLayout.hide()
                constraintLayout = activity.findViewById(ResourceIds.promoAppliedLayout)
                constraintLayout.show()
            }
            // A non-zero discount_value shows the row labelled with promoCode. A zero value leaves
            // the row as the promo block above set it.
            val discount = response.getDouble("discount_value")
            if (discount != 0.0) {
                val layoutPromotion = activity.findViewById<RelativeLayout>(ResourceIds.promotionLayout)
                layoutPromotion.show()
                val promoNameTextView = activity.findViewById<TextView>(ResourceIds.promotionNameTextView)
                promoNameTextView.text = "Discount (" + activity.promoCode + ")"
                val discountValueTextView = activity.findViewById<TextView>(ResourceIds.discountValueTextView)
                discountValueTextView.text = "-" + AppUtils.formatWholeAmount(discount)
            }
            val freeItemsObject = response.getJSONArray("free_items")
            if (freeItemsObject.length() != 0) {
                // One "FREE <qty>x <name>" line per free item.
                var freeItemText = ""
                val jsonArray = response.getJSONArray("free_items")
                var i = 0
                val size = jsonArray.length()
                while (i < size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    freeItemText += "FREE " + jsonObject.getInt("quantity").toString() + "x " + jsonObject.getJSONObject("variant").getString("displayName")
                    i++
                    if (size != i) {
                        freeItemText += "\n"
                    }
                }
                val textView = activity.findViewById<TextView>(ResourceIds.freeItemsTextView)
                textView.text = freeItemText
                textView.show()
                // Free items hide the discount row, even if the block above has just shown it.
                val layoutPromotion = activity.findViewById<RelativeLayout>(ResourceIds.promotionLayout)
                layoutPromotion.hide()
            } else {
                val textView = activity.findViewById<TextView>(ResourceIds.freeItemsTextView)
                textView.hide()
            }
            // The promotion item row is refreshed, then a view-cart event reports the item count
            // and the new grandTotal.
            activity.showPromotionItem(response)
            AnalyticsTracker.viewCartEvent(activity, activity.items.size, activity.grandTotal)
        }

    }

    /**
     * Blanks the code in memory and in preferences. promotionName stays unchanged, and it is only
     * displayed while promoCode is non-empty.
     */
    fun clearPromo() {
        promoCode = ""
        OrderPreferences.clearPromoCode(this)
    }

    /**
     * Drops the promo and reprices the cart, which shows the add-promo entry again.
     */
    fun removePromoOnClick(view: View) {
        clearPromo()
        loadPreview()
    }

    /**
     * Shows at most one row: the first preview item flagged from_promotion. The layout is hidden
     * first, so it stays hidden when "items" is absent or nothing is flagged. getBoolean throws if
     * an item lacks the flag.
     */
    fun showPromotionItem(preview: JSONObject) {
        var promotionItemLayout: LinearLayout
        promotionItemLayout = findViewById(ResourceIds.promotionItemLayout)
        promotionItemLayout.hide()
        if (!preview.has("items")) {
            return
        }
        val itemsObject = preview.getJSONArray("items")
        for (i in 0 until itemsObject.length()) {
            val itemObject = itemsObject.getJSONObject(i)
            if (!itemObject.getBoolean("from_promotion")) {
                continue
            }
            val variantObject = itemObject.getJSONObject("variant")
            val name = variantObject.getString("displayName")
            val subtotal = itemObject.getDouble("subtotal")
            promotionItemLayout = findViewById(ResourceIds.promotionItemLayout)
            promotionItemLayout.show()
            val itemPromotionNameTextView = findViewById<TextView>(ResourceIds.itemPromotionNameTextView)
            itemPromotionNameTextView.text = name
            val textView = findViewById<TextView>(ResourceIds.itemPromotionQuantityTextView)
            textView.text = AppUtils.formatIntegerAmount(itemObject.getInt("quantity"))
            findViewById<TextView>(ResourceIds.itemPromotionSubtotalTextView).text =
                AppUtils.formatWholeAmount(subtotal)
            break
        }
    }

    /**
     * Only a RESULT_OK reply to promoRequestCode is handled, and data is then assumed non-null.
     * Missing extras become "". Both values are saved before repricing, so a later onCreate
     * restores them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.promoRequestCode) {
            promotionName = data!!.getStringExtra("promotionName") ?: ""
            promoCode = data.getStringExtra("promotionCode") ?: ""
            OrderPreferences.savePromoCode(this, promoCode)
            OrderPreferences.savePromoName(this, promotionName)
            loadPreview()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_confirmation)
        loadingDialog = LoadingDialog(this)
        preferences = PreferenceStore(this)
        // These must be read before bindCart, because loadPreview depends on orderType and
        // promoCode.
        orderType = OrderPreferences.getOrderType(this)
        promoCode = OrderPreferences.getPromoCode(this)
        promotionName = OrderPreferences.getPromoName(this)
        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
            LinearLayoutManager(this)
        // Each list is refetched only when its cooldown has elapsed. Both fetches share one
        // loadingDialog, and the first callback to arrive dismisses it.
        if (ParticipationHelper.isCooldownElapsed(this, "vouchers", 5)) {
            loadingDialog.show()
            loadVouchers()
        }
        if (ParticipationHelper.isCooldownElapsed(this, "rewards", 5)) {
            loadingDialog.show()
            loadRewards()
        }
        // Hides the keyboard and returns false, so the touch is not consumed and normal handling,
        // such as RecyclerView scrolling, still happens.
        findViewById<RelativeLayout>(ResourceIds.rootLayout).setOnTouchListener { view: View?, motionEvent: MotionEvent ->
            AppUtils.hideKeyboard(
                view!!
            )
            false
        }
        findViewById<RecyclerView>(ResourceIds.recyclerView).setOnTouchListener { view: View?, motionEvent: MotionEvent ->
            AppUtils.hideKeyboard(
                view!!
            )
            false
        }
        // Every change saves the notes to CartStore and refreshes the counter against a fixed 15.
        // bindCart's setText also passes through here because the watcher is attached first.
        findViewById<EditText>(ResourceIds.notesEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val notes = charSequence.toString()
                findViewById<TextView>(ResourceIds.notesLength).text = notes.length.toString() + "/15"
                CartStore.saveNotes(this@CartConfirmationActivity, notes)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Runs last, after the listeners, because it assigns items and starts the first preview.
        bindCart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the shared loading dialog, which may still be showing if a fetch has not
        // returned.
        loadingDialog.dismissSafely()
    }

    /**
     * Recounts from stored vouchers and rewards on every resume, for example when returning from
     * PromoEntryActivity.
     */
    override fun onResume() {
        super.onResume()
        updatePromoCount()
    }

    /**
     * Adds active valid vouchers and active reward vouchers and caps the label at "99". For
     * example, 80 plus 30 gives 110, which shows as "99".
     */
    fun updatePromoCount() {
        val vouchers = Voucher.Factory.findActiveValid()
        val rewards = Reward.findActiveVouchers()
        val totalPromo = vouchers.size + rewards.size
        val promoCount = if (totalPromo > 99) "99" else totalPromo.toString()
        findViewById<TextView>(ResourceIds.promoCountTextView).text = promoCount
    }

    /**
     * Binds the items and saved notes, sets up the adapter and fee rows, then requests the
     * preview.
     */
    fun bindCart() {
        items = CartStore.items()
        val notesEditText = findViewById<EditText>(ResourceIds.notesEditText)
        notesEditText.setText(CartStore.getNotes(this))
        findViewById<TextView>(ResourceIds.notesLength).text = notesEditText.text.length.toString() + "/15"
        val adapter = CartAdapter(this, items)
        findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter
        // Delivery shows only the delivery fee row, TAKEOUT shows only the takeaway fee row, and
        // any other type shows neither.
        if (orderType == Order.Type.DELIVERY) {
            val deliveryFeeLayout: RelativeLayout
            deliveryFeeLayout = findViewById(ResourceIds.deliveryFeeLayout)
            deliveryFeeLayout.show()
            val takeawayFeeLayout: RelativeLayout
            takeawayFeeLayout = findViewById(ResourceIds.takeawayFeeLayout)
            takeawayFeeLayout.hide()
        } else {
            var takeawayFeeLayout: RelativeLayout
            if (orderType == Order.Type.TAKEOUT) {
                takeawayFeeLayout = findViewById(ResourceIds.takeawayFeeLayout)
                takeawayFeeLayout.show()
            } else {
                takeawayFeeLayout = findViewById(ResourceIds.takeawayFeeLayout)
                takeawayFeeLayout.hide()
            }
            val deliveryFeeLayout: RelativeLayout
            deliveryFeeLayout = findViewById(ResourceIds.deliveryFeeLayout)
            deliveryFeeLayout.hide()
        }
        loadPreview()
    }

    /**
     * Results that arrive after the activity starts finishing are ignored. Success also refreshes
     * the promo count.
     */
    fun loadRewards() {
        Reward.fetchRewards(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isFinishing) return
                loadingDialog.dismissSafely()
                updatePromoCount()
            }

            override fun onError(error: ANError?) {
                if (isFinishing) return
                loadingDialog.dismissSafely()
            }
        })
    }

    /**
     * Same handling as loadRewards, for vouchers: results are ignored once finishing, and success
     * refreshes the count.
     */
    fun loadVouchers() {
        Voucher.Factory.fetchVouchers(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isFinishing) return
                loadingDialog.dismissSafely()
                updatePromoCount()
            }

            override fun onError(error: ANError?) {
                if (isFinishing) return
                loadingDialog.dismissSafely()
            }
        })
    }
}
