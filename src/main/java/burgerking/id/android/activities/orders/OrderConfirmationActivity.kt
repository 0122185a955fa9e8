/*
 * Shows the checkout summary for the cart and lets the user choose delivery, dine-in or takeout,
 * apply or remove a promo, and continue to payment. onCreate restores the saved promo and order
 * type, may refresh voucher and reward counts, then calls updateOrderType, which saves the type,
 * switches the visible sections and requests a priced preview from the server. Each successful
 * preview sets store and fills the amounts and grandTotal through updatePricing. A promo result
 * from the promo screen, or removing the promo, re-runs the preview. The continue button either
 * places a zero-total order through PaymentPresenter or opens PaymentActivity, and onOrderCreated
 * logs a Branch purchase and restarts MainActivity as a new task.
 */
package burgerking.id.android.activities.orders

import app.adapters.OrderConfirmationAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.activities.orders.payments.PaymentActivity
import burgerking.id.android.activities.orders.payments.PaymentPresenter
import burgerking.id.android.activities.orders.payments.promos.PromoEntryActivity
import burgerking.id.android.adapters.CouponAdapter
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import burgerking.id.android.models.Reward
import burgerking.id.android.models.Voucher
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.data.realm.Order2
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_confirmation_order.*
import app.network.ResponseListener
import org.json.JSONArray
import org.json.JSONObject
import app.util.AppConstants
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.CartStore
import app.util.OrderPreferences
import app.util.OrderingApi
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.getAppVersion
import app.util.getDoubleOrNull
import app.util.hide
import app.util.show

/**
 * Implements OnMapReadyCallback to draw the delivery pin, and PaymentPresenter.PaymentView so the
 * presenter can report order creation and errors back here.
 */
class OrderConfirmationActivity : AppCompatActivity(), OnMapReadyCallback,
    PaymentPresenter.PaymentView {

    lateinit var mapFragment: SupportMapFragment
    /**
     * Set only in onMapReady, so showLocationOnMap must not run before the map callback arrives.
     */
    lateinit var map: GoogleMap
    lateinit var loadingDialog: LoadingDialog
    lateinit var adapter: OrderConfirmationAdapter
    /**
     * Assigned from CartStore.items() in onCreate.
     */
    lateinit var itemList: RealmResults<Order2>
    lateinit var presenter: PaymentPresenter


    lateinit var preferences: PreferenceStore
    /**
     * Filled from the preview's grand_total and 0.0 until the first preview succeeds;
     * addOrderOnClick treats exactly 0.0 as "no payment required".
     */
    private var grandTotal: Double = 0.0
    /**
     * Empty means no promo applied; restored from OrderPreferences in onCreate and sent as
     * "promotion" in every request body.
     */
    var promoCode: String = ""
    private var promoName: String = ""
    private var location: LatLng? = null
    /**
     * Replaced in onCreate by the saved type through updateOrderType; it selects the preview
     * endpoint and whether coordinates or a store code go into the request.
     */
    private var orderType = Order.Type.DELIVERY
    /**
     * Overwritten by the "store" field of each successful preview; for non-delivery orders
     * addOrderOnClick replaces it with the saved store code.
     */
    var store: String = ""
    private var outletName: String = ""

    /**
     * Called while a preview is loading or after it fails, so the order cannot continue on stale
     * or missing prices.
     */
    private fun disableContinueButton() {
        continueButton.isClickable = false
        continueButton.setBackgroundResource(R.drawable.rounded_light_orange)
    }

    private fun enableContinueButton() {
        continueButton.isClickable = true
        continueButton.setBackgroundResource(R.drawable.rounded)
    }

    /**
     * Presenter failure while placing an order: the loader is closed before the error is handed to
     * the shared handler.
     */
    override fun onError(anError: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this@OrderConfirmationActivity, anError)
    }

    /**
     * Address and delivery notes come from the launching intent and default to empty strings when
     * absent.
     */
    fun addOrderOnClick(view: View) {
        val orderData = prepareJSONData()
        val address = intent.getStringExtra("address") ?: ""
        val deliveryNotes = intent.getStringExtra("deliveryNotes") ?: ""

        // Non-delivery orders take the store code from the saved preferences
        if (orderType != Order.Type.DELIVERY){
            store = OrderPreferences.getStoreCode(this@OrderConfirmationActivity)
        }
        // Saves the current type again so later screens read the same type that was previewed.
        OrderPreferences.saveOrderType(this@OrderConfirmationActivity, orderType)

        //If total payment is 0, payment method set to NOT REQUIRED to skip checkout behaviour
        if (grandTotal == 0.0) {
            // A free order skips the payment screen: the amount is sent as "0" with the first
            // value of the NOT_REQUIRED method, and the result arrives in onOrderCreated or
            // onError.
            presenter.placeOrder(
                location,
                address,
                deliveryNotes,
                "0",
                promoCode,
                Order.PaymentMethod.NOT_REQUIRED.value.first,
                store,
                getAppVersion().versionCode
            )
        } else {
            // Otherwise the payment screen receives the full order body, location, address, notes,
            // store and promo code.
            PaymentActivity.start(
                this@OrderConfirmationActivity,
                orderData,
                location,
                address,
                deliveryNotes,
                store,
                promoCode
            )
        }
    }

    /**
     * The promo screen gets the current store and the serialized order body; onActivityResult
     * picks up its result when it returns with AppConstants.promoRequestCode.
     */
    fun addPromoOnClick(view: View) {
        PromoEntryActivity.start(this@OrderConfirmationActivity, store, prepareJSONData().toString(), orderType)
    }

    fun backIconOnClick(view: View) {
        finish()
    }

    /**
     * Reached only from onMapReady, which is requested only for delivery; location!! throws if the
     * intent had no "location" extra.
     */
    private fun showLocationOnMap() {

        map.uiSettings.isZoomControlsEnabled = false // Hide +- zoom button

        //Draw marker
        map.addMarker(
            MarkerOptions()
                .position(location!!)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
        )

        // Move camera to current location
        map.moveCamera(CameraUpdateFactory.newLatLng(location!!))

        //Set camera zoom and animation to current location
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location!!, 17f)
        map.animateCamera(cameraUpdate)

    }

    /**
     * Builds the request body shared by the preview, the promo screen and the payment screen.
     * "type" is read from OrderPreferences rather than orderType; updateOrderType saves the
     * preference before setting the field, so the two agree by the time a preview is sent.
     */
    private fun prepareJSONData(): JSONObject {
        val orderObject = JSONObject()
        orderObject.put("merchant", 1)
        orderObject.put("items", CartStore.toJsonArray())
        orderObject.put("promotion", promoCode)
        orderObject.put("type", OrderPreferences.getOrderType(this).value)
        orderObject.put("channel", AppConstants.orderChannel)
        orderObject.put("app_build_number", getAppVersion().versionCode)
        if (orderType == Order.Type.DELIVERY) { // Delivery sends the coordinates of the location
            orderObject.put("latitude", location!!.latitude)
            orderObject.put("longitude", location!!.longitude)
        } else { // For other than Delivery Store value must be added in the object
            orderObject.put("store", OrderPreferences.getStoreCode(this))
        }
        return orderObject
    }

    fun dineInOnClick(view: View) {
        updateOrderType(Order.Type.DINEIN)
    }

    /**
     * Shows the loader and blocks the continue button, then posts the body to an endpoint chosen
     * by orderType. On success the continue button is re-enabled, store is taken from the response
     * and updatePricing fills the screen and closes the loader.
     */
    private fun fetchOrderPreview() {
        loadingDialog.show()
        disableContinueButton()
        val preview = prepareJSONData()

                // Delivery previews use "deliveries/preview"; dine-in and takeout use
                // "v2/orders/preview". Both handle errors and responses the same way.
                if(orderType == Order.Type.DELIVERY) {
                    OrderingApi.buildPostRequest(this, "deliveries/preview", preview)
                        .getAsJSONObject(object : ResponseListener {
                            override fun onError(e: ANError?) {
                                disableContinueButton()
                                loadingDialog.dismissSafely()
                                if(!promoCode.isBlank()) { // If promo is already applied and encountered error
                                    clearPromo()
                                    // Clearing the promo before retrying means a second failure
                                    // sees a blank promoCode and does not retry again, so an order
                                    // with a rejected promo falls back to one preview without it.
                                    fetchOrderPreview()
                                }
                                // The error is still shown even when a promo-free retry has just
                                // been started.
                                BaseApiRequest.handleError(this@OrderConfirmationActivity, e!!)
                            }

                            override fun onResponse(response: JSONObject) {
                                enableContinueButton()
                                store = response.getString("store")
                                updatePricing(response)
                            }
                        })
                } else {
                    OrderingApi.buildPostRequest(this, "v2/orders/preview", preview)
                        .getAsJSONObject(object : ResponseListener {
                            override fun onError(e: ANError?) {
                                disableContinueButton()
                                loadingDialog.dismissSafely()
                                if(!promoCode.isBlank()) { // If promo is already applied and encountered error
                                    clearPromo()
                                    fetchOrderPreview()
                                }
                                BaseApiRequest.handleError(this@OrderConfirmationActivity, e!!)
                            }

                            override fun onResponse(response: JSONObject) {
                                enableContinueButton()
                                store = response.getString("store")
                                updatePricing(response)
                            }
                        })
                }
    }

    /**
     * Clears the stored copy too, so onCreate does not restore the promo next time.
     */
    private fun clearPromo() {
        promoCode = ""
        OrderPreferences.clearPromoCode(this)
    }

    /**
     * Saves the type first so prepareJSONData reads it, switches the visible sections, and only
     * then sets orderType and refetches, because the endpoint choice and the location-or-store
     * branch both read the field.
     */
    private fun updateOrderType(type: Order.Type) {

        // The selected option's label gets flame_regular and the other option's label gets
        // flamesans_regular.
        val flameRegular = ResourcesCompat.getFont(this, R.font.flame_regular)
        val flameSans = ResourcesCompat.getFont(this, R.font.flamesans_regular)
        OrderPreferences.saveOrderType(this@OrderConfirmationActivity, type)

        // Saving order type value to device storage

        when (type) {
            Order.Type.DELIVERY -> {
                // The map is requested only for delivery; onMapReady then draws the pin.
                mapFragment.getMapAsync(this)
                mapFragment.view!!.show()
                deliverInfoLayout.show()
                dashedLine.show()
                orderTypeLayout.hide()
                outletWarning.hide()
                lineBreak.show()
                deliveryFeeLayout.show()
                takeawayFeeLayout.hide()
            }
            Order.Type.DINEIN -> {
                mapFragment.view!!.hide()
                deliverInfoLayout.hide()
                dashedLine.hide()
                orderTypeLayout.show()
                lineBreak.hide()
                deliveryFeeLayout.hide()
                takeawayFeeLayout.hide()

                dineInButton.setBackgroundResource(R.drawable.frame_orange)
                takeAwayButton.setBackgroundResource(R.drawable.border_radius_grey)
                dineInTextView.typeface = flameRegular
                takeAwayTextView.typeface = flameSans
                checkDineIn.show()
                checkTakeAway.hide()


                // Check if order option is preorder, show a text if on preorder
                if(OrderPreferences.getOrderOption(this) == Order.Option.PRE_ORDER){
                    outletWarning.show()
                }else{
                    outletWarning.hide()
                }
            }
            Order.Type.TAKEOUT -> {
                mapFragment.view!!.hide()
                deliverInfoLayout.hide()
                dashedLine.hide()
                orderTypeLayout.show()
                lineBreak.hide()
                deliveryFeeLayout.hide()
                takeawayFeeLayout.show()

                dineInButton.setBackgroundResource(R.drawable.border_radius_grey)
                takeAwayButton.setBackgroundResource(R.drawable.frame_orange)
                dineInTextView.typeface = flameSans
                takeAwayTextView.typeface = flameRegular
                checkDineIn.hide()
                checkTakeAway.show()

                // Check if order option is preorder, show a text if on preorder
                if(OrderPreferences.getOrderOption(this) == Order.Option.PRE_ORDER){
                    outletWarning.show()
                }else{
                    outletWarning.hide()
                }
            }
        }

        orderType = type
        // The existing comment holds: each switch reprices the order, and prices stay blocked
        // until the new preview returns.
        fetchOrderPreview() // Updates the value of tax and fees to match the selected Dinein, Takeaway, Delivery mode

    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        showLocationOnMap()
    }

    /**
     * Only forwards to the interface's own implementation.
     */
    override fun onSuccessfulPreview(
        json: JSONObject,
        item: CouponAdapter.CouponItem?,
        storeCode: String?
    ) {
        super.onSuccessfulPreview(json, item, storeCode)
    }

    /**
     * Only an OK result for the promo request is handled. The name and code are saved to
     * preferences so they survive this screen, then the preview is refetched so the discount
     * shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.promoRequestCode) {
            promoName = data!!.getStringExtra("promotionName") ?: ""
            promoCode = data.getStringExtra("promotionCode") ?: ""
            OrderPreferences.savePromoCode(this, promoCode)
            OrderPreferences.savePromoName(this, promoName)
            fetchOrderPreview()
        }
    }

    /**
     * mapFragment, loadingDialog and adapter must exist before updateOrderType runs, because it
     * uses the map fragment and the preview path uses the dialog and adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation_order)
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        loadingDialog = LoadingDialog(this@OrderConfirmationActivity)
        adapter = OrderConfirmationAdapter(this@OrderConfirmationActivity, JSONArray())
        preferences = PreferenceStore(this)
        promoCode = OrderPreferences.getPromoCode(this)
        promoName = OrderPreferences.getPromoName(this)
        location = intent.getParcelableExtra("location")
        outletName = intent.getStringExtra("outletName") ?: ""

        // Vouchers and rewards are reloaded only when ParticipationHelper reports that their
        // cooldown of 5 has elapsed; both share the one loading dialog.
        if (ParticipationHelper.isCooldownElapsed(this, "vouchers", 5)) {
            loadingDialog.show()
            loadVouchers() // To check if vouchers exists
        }

        if (ParticipationHelper.isCooldownElapsed(this, "rewards", 5)) {
            loadingDialog.show()
            loadRewards() // To check if rewards also exist
        }

        // Applies the saved type, which also starts the first price preview.
        updateOrderType(OrderPreferences.getOrderType(this))
        // The presenter is built with the type in effect at this point; later type switches do not
        // recreate it.
        presenter = PaymentPresenter(this, this, orderType)
        itemList = CartStore.items()

        recyclerView.layoutManager = LinearLayoutManager(this@OrderConfirmationActivity)
        recyclerView.adapter = adapter



        // The notes row is hidden when the cart has no notes and otherwise shows them with a
        // "NOTES: " prefix.
        if (CartStore.getNotes(this@OrderConfirmationActivity).isEmpty()) {
            notesLayout.visibility = View.GONE
        } else {
            notesLayout.visibility =View.VISIBLE
            notesTextView.setText("NOTES: " + CartStore.getNotes(this@OrderConfirmationActivity))
        }

    }




    /**
     * Adds active valid vouchers and active reward vouchers and caps the display, e.g. 80 + 30 =
     * 110 shows "99".
     */
    private fun updatePromoCount() {
        val count = Voucher.Factory.findActiveValid().size + Reward.findActiveVouchers().size
        promoCountTextView.text = if (count > 99) "99" else count.toString()
    }

    /**
     * Switches between the add-promo and applied-promo rows by whether promoCode is empty, then
     * fills delivery details; amounts change only when a preview is given, and the total always
     * shows the latest grandTotal.
     */
    private fun updatePricing(preview: JSONObject?) {

        if (promoCode.length == 0) { // if there is no promo code applied
            addPromoLayout.show()
            promoAppliedLayout.hide()
            promotionLayout.hide()
        } else { // if promo is applied
            promoCodeTextView.text = promoName
            addPromoLayout.hide()
            promoAppliedLayout.show()
        }

        // Puts the total back to black and clears every paint flag, so any earlier decoration on
        // the text is removed.
        totalPaymentTextView.setTextColor(resources.getColor(R.color.black))
        totalPaymentTextView.setPaintFlags(0)

        val address = intent.getStringExtra("address")
        val deliveryNotes = intent.getStringExtra("deliveryNotes")
        deliverToTextView.text = "$address\n$deliveryNotes"
        outletTextView.text = outletName

        if (preview != null) { //Check if the parameter preview object is null
            adapter.setItems(preview.getJSONArray("items")) // All items
            grandTotal = preview.getDouble("grand_total") //overallprice
            var freeItemText = ""

            // Each free item becomes one "FREE <qty>x <name>" line, joined by newlines with none
            // after the last, e.g. two entries give "FREE 1x A\nFREE 2x B"; free items also hide
            // the discount row.
            if (preview.getJSONArray("free_items").length() != 0) { // Check if redeem contains free item
                val freeItem = preview.getJSONArray("free_items")

                val size = freeItem.length()

                for (i in 0 until size) {

                    val freeItemObject = freeItem.getJSONObject(i)
                    val freeItemVariant = freeItemObject.getJSONObject("variant")

                    freeItemText += ("FREE " + freeItemObject.getInt("quantity") + "x " + freeItemVariant.getString("displayName"))

                    if (size != i + 1) {
                        freeItemText += "\n"
                    }
                }

                freeItemsTextView.text = freeItemText
                freeItemsTextView.show()
                promotionLayout.hide()
            } else {
                freeItemsTextView.hide()


            }

            val tax = preview.getJSONObject("tax")
            subtotalTextView.text =
                AppUtils.formatWholeAmount(preview.getDouble("total"))
            // Tax is floored before formatting, e.g. 1234.7 is shown as 1234.
            taxTextView.text = AppUtils.formatWholeAmount(Math.floor(tax.getDouble("value")))
            deliveryFeeTextView.text =
                AppUtils.formatWholeAmount(preview.getDouble("delivery_fee"))
            // takeaway_fee may be missing from the response, in which case 0 is shown.
            takeawayFeeTextView.text = AppUtils.formatWholeAmount(
                preview.getDoubleOrNull("takeaway_fee") ?: 0.0
            )


            // The discount row is shown only for a nonzero discount_value; otherwise it keeps
            // whatever visibility was set earlier.
            if (preview.getDouble("discount_value") != 0.0) {
                promotionLayout.show()
                promotionNameTextView.text = "Discount (${promoCode})"
                discountValueTextView.text =
                    "-" + AppUtils.formatWholeAmount(preview.getDouble("discount_value"))
            }

            // A null or absent surcharge counts as 0.0, and its label text comes from the stored
            // "orderFeeText" preference.
            val deliverySurcharge =
                if (!preview.isNull("delivery_surcharge")) preview.getDouble("delivery_surcharge") else 0.0 // get the order fee value (delivery_surcharge)
            orderFee.text = preferences.getString("orderFeeText")
            orderFeeTextView.text = AppUtils.formatWholeAmount(deliverySurcharge)
        }
        totalPaymentTextView.text = "Rp. " + AppUtils.formatWholeAmount(grandTotal)
        // Ends the loading started by fetchOrderPreview or removePromoOnClick.
        loadingDialog.dismissSafely()
    }

    override fun onPaymentSettingsLoaded(paymentSettings: PaymentPresenter.PaymentSettings) {
        super.onPaymentSettingsLoaded(paymentSettings)
    }

    /**
     * Both callbacks return early once the activity is finishing, so the dialog and views are not
     * touched afterwards; either outcome closes the shared loader, and only success refreshes the
     * promo count.
     */
    private fun loadRewards() {
        Reward.fetchRewards(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isFinishing)
                    return
                loadingDialog.dismissSafely()
                updatePromoCount()
            }

            override fun onError(anError: ANError?) {
                if (isFinishing)
                    return

                loadingDialog.dismissSafely()
            }
        })
    }

    /**
     * Shows the loader itself, since clearing the promo and fetching again both go through
     * fetchOrderPreview, which closes it in updatePricing or on error.
     */
    fun removePromoOnClick(view: View) {
        loadingDialog.show()
        clearPromo()
        fetchOrderPreview()
    }

    /**
     * Mirrors loadRewards for vouchers, with the same finishing guard and shared loader.
     */
    private fun loadVouchers() {
        Voucher.Factory.fetchVouchers(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                if (isFinishing)
                    return
                loadingDialog.dismissSafely()
                updatePromoCount()
            }

            override fun onError(error: ANError?) {
                if (isFinishing)
                    return

                loadingDialog.dismissSafely()
            }
        })
    }

    fun takeAwayOnClick(view: View) {
        updateOrderType(Order.Type.TAKEOUT)
    }

    /**
     * Logs a Branch PURCHASE event using the order number as transaction ID, IDR as currency and
     * the order's grandTotal as revenue. It then opens MainActivity with the order id and payment
     * method as extras, clearing the task so this screen cannot be returned to.
     */
    override fun onOrderCreated(order: Order) {
        super.onOrderCreated(order)

        val branchUniversalObject = AppUtils.createBranchObject("Purchase", "User purchase", "order/${order.number}")

        BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
            .addContentItems(branchUniversalObject)
            .setTransactionID(order.number)
            .setCurrency(CurrencyType.IDR)
            .setRevenue(order.grandTotal)
            .logEvent(this)

        loadingDialog.dismissSafely()

        val intent = Intent(this@OrderConfirmationActivity, MainActivity::class.java)
        intent.putExtra("sucessfulOrderID", order.id)
        intent.putExtra("paymentMethod", order.paymentMethod)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK // clear the back stack so MainActivity becomes the only activity
        startActivity(intent)
        Toast.makeText(this@OrderConfirmationActivity, "Successful create order", Toast.LENGTH_LONG).show()
        finish()
    }
}
