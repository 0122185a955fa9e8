/*
 * Lets the user pick a payment method for a pending order and then submits the order. The
 * companion start stores the order JSON, address, notes, store and promotion code in static fields
 * before launching, and the instance reads them from there. onCreate shows a loading dialog and
 * asks the presenter for a price preview. onSuccessfulPreview stores the grand total and requests
 * the store settings, and onPaymentSettingsLoaded builds the method grid and dismisses the dialog.
 * Placing an order runs local checks first; onOrderCreated then logs a purchase event and returns
 * to MainActivity in a fresh task.
 */
package burgerking.id.android.activities.orders.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.DialogHelper
import app.util.OrderPreferences
import app.util.formatRupiah
import app.util.getAppVersion
import app.util.hide
import app.util.show
import app.util.showConfirmationDialog
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.adapters.CouponAdapter
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType
import org.json.JSONObject

class PaymentActivity : AppCompatActivity(), PaymentPresenter.PaymentView {

    /**
     * Grand total taken from the preview response. It stays 0.0 until onSuccessfulPreview runs, so
     * the 70000 BCA checks only mean something after that.
     */
    var amountToPay: Double = 0.0
    /**
     * Method chosen in the grid. It is null until the user taps one, except for delivery orders
     * with cash enabled, where cash is preselected.
     */
    var selectedMethodId: Int? = null
    var orderType: Order.Type = Order.Type.DELIVERY
    /**
     * Filled in onPaymentSettingsLoaded in a fixed order (cash, OVO, GoPay, DANA, Shopee, BCA VA,
     * Mandiri VA), and that is the order the grid shows.
     */
    private val paymentMethods = ArrayList<PaymentMethodAdapter.PaymentMethodItem>()
    lateinit var presenter: PaymentPresenter
    /**
     * These fields are held statically so the values reach the new instance created by start.
     * Every instance shares them, and they keep their last values after the activity closes.
     */
    companion object {
        var location: LatLng? = null
        var data: JSONObject = JSONObject()
        var store: String = ""
        var address: String = ""
        var deliveryNotes: String = ""
        var promotionCode: String = ""

        fun start(
            context: Context,
            json: JSONObject,
            location: LatLng?,
            address: String,
            deliveryNotes: String,
            store: String,
            promotionCode: String
        ) {
            // The fields must be set before startActivity because onCreate reads them. The
            // promotion code is also put on the intent as an extra.
            this.address = address
            this.deliveryNotes = deliveryNotes
            this.store = store
            this.location = location
            PaymentActivity.data = json
            this.promotionCode = promotionCode
            val intent = Intent(context, PaymentActivity::class.java)
            intent.putExtra("promotionCode", promotionCode)
            context.startActivity(intent)
        }

    }

    fun backOnClick(view: View) {
        finish()
    }


    /**
     * JSONObject.put adds the key to the shared data object itself and returns that same object,
     * so the companion data keeps the promotion entry afterwards.
     */
    fun buildPromotionData(): JSONObject {
        return data.put("promotion", promotionCode)
    }


    /**
     * Rewrites the amount and decides whether the expected-tender field is visible. The field is
     * shown only for delivery orders when cash is among the loaded methods. If this runs before
     * the settings load, the list is empty and the field is hidden.
     */
    fun refreshPaymentViews() {
        findViewById<TextView>(R.id.amountToPayTextView).text =
                "Rp. ${AppUtils.formatWholeAmount(amountToPay)}"

        if (orderType != Order.Type.DELIVERY) {
            findViewById<LinearLayout>(R.id.expectedTenderAmountLayout).hide()
            return
        }

        paymentMethods.firstOrNull { it.getPaymentMethodId() == Order.PaymentMethod.CASH.value.first }
            ?.let {
                findViewById<LinearLayout>(R.id.expectedTenderAmountLayout).show()
            }
            ?: findViewById<LinearLayout>(R.id.expectedTenderAmountLayout).hide()
    }

    lateinit var loadingDialog: LoadingDialog
    /**
     * The loading dialog shown in onCreate stays up here. It is dismissed only when the store
     * settings arrive or an error comes back.
     */
    override fun onSuccessfulPreview(response: JSONObject, holder: CouponAdapter.CouponItem?, promotion: String?) {
        FirebaseAnalytics.getInstance(this).logEvent("add_payment_info", null)
        this.amountToPay = response.getDouble("grand_total")
        refreshPaymentViews()
        presenter.loadStoreSettings(store)
    }

    /**
     * Relies on placeOrderOnClick having checked that a method is selected. The location must be
     * non-null for delivery orders or the !! throws. The tender text is sent whichever method is
     * chosen.
     */
    private fun placeOrder() {
        loadingDialog.show()
        presenter.placeOrder(
            if (orderType == Order.Type.DELIVERY) location!! else null,
            address,
            deliveryNotes,
            findViewById<EditText>(R.id.tenderEditText).text.toString(),
            promotionCode,
            selectedMethodId!!,
            store,
            getAppVersion().versionCode
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_payment)

        loadingDialog = LoadingDialog(this)
        orderType = OrderPreferences.getOrderType(this)
        // For non-delivery orders, the store code saved in preferences replaces the one passed to
        // start.
        if (orderType != Order.Type.DELIVERY) {
            store = OrderPreferences.getStoreCode(this)
        }

        presenter = PaymentPresenter(this, this, orderType)
        loadingDialog.show()
        // Starts the chain of preview, then store settings, then the method grid.
        presenter.requestPreview(buildPromotionData(), null, promotionCode)

        findViewById<EditText>(R.id.tenderEditText).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // A leading '.' clears the field, and so does a leading '0' not followed by '.'. So
            // '05' is cleared, while '0.5' falls through to the formatting branch.
            override fun afterTextChanged(s: Editable) {
                if (!s.equals("")) {
                    when {
                        s.startsWith(".") -> {
                            findViewById<EditText>(R.id.tenderEditText).setText("")
                        }
                        s.startsWith("0") && !s.startsWith("0.") -> {
                           findViewById<EditText>(R.id.tenderEditText).setText("")
                        }
                        else -> {
                            // Detach while reformatting so setText does not re-enter this watcher
                            findViewById<EditText>(R.id.tenderEditText).removeTextChangedListener(this)
                            try {
                                val originalString = s.toString().replace(".", "")
                                findViewById<EditText>(R.id.tenderEditText).setText(AppUtils.formatWholeAmount(originalString.toDouble()).toString())
                                // Moves the cursor to the end so typing continues after the
                                // reformatted digits.
                                findViewById<EditText>(R.id.tenderEditText).setSelection(findViewById<EditText>(R.id.tenderEditText).text.length)
                            } catch (nfe: NumberFormatException) {
                                nfe.printStackTrace()
                            }

                            // The listener is reattached whether formatting succeeded or failed,
                            // so later edits are still formatted.
                            findViewById<EditText>(R.id.tenderEditText).addTextChangedListener(this)
                        }
                    }
                }
            }
        })
    }

    fun placeOrderOnClick(view: View) {
        // The checks run in order and only the first failing one is reported. For example, BCA VA
        // with amountToPay 65000 shows the minimum-payment dialog, while 70000 goes on to
        // placeOrder.
        if (selectedMethodId == null) {
            DialogHelper.showErrorDialog(this, "Please select a payment method before you continue")
        } else if (selectedMethodId == Order.PaymentMethod.CASH.value.first
            && findViewById<EditText>(R.id.tenderEditText).text.isEmpty()
            && orderType == Order.Type.DELIVERY) {
            findViewById<EditText>(R.id.tenderEditText).error = "This field is required"
            findViewById<EditText>(R.id.tenderEditText).requestFocus()
        } else if (selectedMethodId == Order.PaymentMethod.GOPAY.value.first && !AppUtils.isPackageEnabled("com.gojek.app", packageManager)) {
            DialogHelper.showErrorDialog(this,
                "Anda harus menginstal Gojek di ponsel Anda untuk " +
                        "menggunakan metode pembayaran ini.")
        } else if (selectedMethodId == Order.PaymentMethod.BCA_VIRTUAL.value.first && amountToPay < 70000) {
            showConfirmationDialog(
                "Sorry",
                "Minimum payment with BCA VA is ${formatRupiah(70000.0)}",
                formatRupiah(70000.0), getString(R.string.ok)
            )
        } else {
            placeOrder()
        }

    }

    override fun onPaymentSettingsLoaded(paymentSettings: PaymentPresenter.PaymentSettings) {
        loadingDialog.dismissSafely()

        // Cash has no icon (0). For delivery orders it is also preselected, so the adapter below
        // receives it as the initial selection.
        if (paymentSettings.isCashEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.CASH.value.first,
                    0
                )
            )
            if (orderType == Order.Type.DELIVERY)
                this.selectedMethodId = Order.PaymentMethod.CASH.value.first
        }

        if (paymentSettings.isOvoEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.OVO.value.first,
                    R.drawable.ic_pay_ovo
                )
            )
        }

        if (paymentSettings.isGopayEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.GOPAY.value.first,
                    R.drawable.ic_pay_gopay
                )
            )
        }

        if (paymentSettings.isDanaEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.DANA.value.first,
                    R.drawable.ic_pay_dana
                )
            )
        }

        if (paymentSettings.isShopeeEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.SHOPEE.value.first,
                    R.drawable.ic_pay_shopee
                )
            )
        }

        // The third argument is true when the total is under 70000; for example, a total of 65000
        // passes true.
        if (paymentSettings.isBcaVaEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.BCA_VIRTUAL.value.first,
                    R.mipmap.bca_va, amountToPay < 70000
                )
            )
        }

        if (paymentSettings.isMandiriVaEnabled) {
            paymentMethods.add(
                PaymentMethodAdapter.PaymentMethodItem(
                    Order.PaymentMethod.MANDIRI_VIRTUAL.value.first,
                    R.mipmap.va_mandiri
                )
            )
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@PaymentActivity, 2)
            // The callback keeps selectedMethodId in step with the grid. It also toggles the
            // tender field, which is shown for cash on delivery only, and the BCA minimum notice.
            adapter = PaymentMethodAdapter(this@PaymentActivity,
                paymentMethods,
                selectedMethodId,
                orderType == Order.Type.DELIVERY,
                {
                    selectedMethodId = it

                    if (it == Order.PaymentMethod.CASH.value.first
                        && orderType == Order.Type.DELIVERY) {
                        this@PaymentActivity.findViewById<LinearLayout>(R.id.expectedTenderAmountLayout).visibility = View.VISIBLE
                    } else {
                        this@PaymentActivity.findViewById<LinearLayout>(R.id.expectedTenderAmountLayout).visibility = View.GONE
                    }

                    if (selectedMethodId == Order.PaymentMethod.BCA_VIRTUAL.value.first && amountToPay < 70000) {
                        this@PaymentActivity.findViewById<TextView>(R.id.bcaMinOrderTextView).show()
                    } else {
                        this@PaymentActivity.findViewById<TextView>(R.id.bcaMinOrderTextView).hide()
                    }

                }
            )
        }
        // Runs after the list is filled, so the tender field reflects whether cash was loaded.
        refreshPaymentViews()
    }

    override fun onOrderCreated(order: Order) {
        // Logs a Branch purchase in IDR, with the order number as the transaction ID and the grand
        // total as revenue, before leaving the screen.
        val branchUniversalObject = AppUtils.createBranchObject("Purchase", "User purchase", "order/" + order.number)
        BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
            .addContentItems(branchUniversalObject)
            .setTransactionID(
                order.number )
            .setCurrency(CurrencyType.IDR)
            .setRevenue(order.grandTotal)
            .logEvent(
                this@PaymentActivity )
        loadingDialog.dismissSafely()
        val backHomeIntent = Intent(this, MainActivity::class.java)
        backHomeIntent.putExtra("sucessfulOrderID", order.id)
        backHomeIntent.putExtra("paymentMethod", order.paymentMethod)
        backHomeIntent.putExtra("requestForReview", true)
        // NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so pressing
        // back from MainActivity cannot return to the payment screen.
        backHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(backHomeIntent)
        Toast.makeText(this, "Successful create order", Toast.LENGTH_LONG).show()
        finish()
    }


    /**
     * Dismisses the loading dialog first so it does not stay up once the error is handled.
     */
    override fun onError(anError: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, anError)
    }


}
