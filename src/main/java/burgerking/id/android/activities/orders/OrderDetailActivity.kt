/*
 * Loads an order by id from Order.REPOSITORY and draws it through showOrder, which ends in
 * recalculatePrice and showTracking. payOnClick dispatches on selectedMethodId to OVO, DANA, GoPay
 * or the virtual-account screen. Each provider answers through one of the listener interfaces
 * implemented here, and each answer closes the shared loading dialog. Changing the method goes
 * through loadStoreSettings, PaymentMethodDialog and, for cash, CashOnDeliveryDialog, which fills
 * tenderAmount. refresh syncs all orders and redraws; it runs on swipe, after a delivery retry and
 * on restart while payment is pending.
 */
package burgerking.id.android.activities.orders

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.OrderDetailAdapter
import app.orders.DeliveryTaskPresenter
import app.util.AppUtils
import app.util.BaseApiRequest
import app.util.CheckoutApi
import app.util.DateUtils
import app.util.DialogHelper
import app.util.MidtransPayment
import app.util.OvoPaymentManager
import app.util.ParticipationHelper
import app.util.PreferenceStore
import app.util.hide
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.activities.WebViewActivity
import burgerking.id.android.activities.orders.payments.PaymentPresenter
import burgerking.id.android.activities.orders.payments.VirtualAccountInstructionsActivity
import burgerking.id.android.dialogs.CashOnDeliveryDialog
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.PaymentMethodDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONObject

/**
 * Shows one stored order (extra "orderID"): items, totals, status, delivery tracking, and pays a
 * pending order with its method or one picked again from the store's payment settings.
 */
class OrderDetailActivity : AppCompatActivity(), DeliveryTaskPresenter.DeliveryTaskView,
    PaymentPresenter.PaymentView, PaymentMethodDialog.PaymentMethodCallback,
    CashOnDeliveryDialog.TenderListener, OvoPaymentManager.OvoPaymentView,
    CheckoutApi.DigitalPaymentListener, MidtransPayment.MidtransResponseListener {

    lateinit var order: Order
    lateinit var loadingDialog: LoadingDialog
    lateinit var deliveryTaskPresenter: DeliveryTaskPresenter
    lateinit var paymentPresenter: PaymentPresenter

    // The method the pending order is paid with; the order's own until the dialog picks another
    var selectedMethodId: Int = Order.PaymentMethod.NULL.value.first
    /**
     * Cash the customer hands over; null hides the cash and change line.
     */
    var tenderAmount: Double? = null

    fun backOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        loadingDialog = LoadingDialog(this)

        // A missing extra looks up id 0, which ends the screen here when no order has that id.
        val found = Order.REPOSITORY.findOrderById(intent.getIntExtra("orderID", 0))
        if (found == null) {
            Toast.makeText(this, "Order not found", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        order = found
        // A "paymentMethod" extra overrides the order's own method as the starting pick.
        selectedMethodId = intent.getIntExtra("paymentMethod", order.paymentMethod)
        // A cash order shows the cash that the customer hands over, and the change.
        if (order.paymentMethod == Order.PaymentMethod.CASH.value.first) tenderAmount = order.expectedTenderAmount?.takeIf { it > 0 }
        deliveryTaskPresenter = DeliveryTaskPresenter(this, this)
        paymentPresenter = PaymentPresenter(this, this, order.orderType)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refresh() }
        showOrder()

        // A freshly placed order that is not paid yet goes straight on to its payment.
        if (intent.getBooleanExtra("successCreateOrder", false) && order.isPaymentPending) {
            // The view argument is unused, so null is passed.
            payOnClick(null)
        }

        val preferences = PreferenceStore(this)
        // The shown flag is set only after the review flow completes, so a failed request lets a
        // later visit with the extra try again.
        if (intent.getBooleanExtra("requestForReview", false) && !preferences.getBoolean("inAppReviewShown")) {
            val reviewManager = ReviewManagerFactory.create(this)
            reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewManager.launchReviewFlow(this, task.result).addOnCompleteListener {
                        preferences.putBoolean("inAppReviewShown", true)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::loadingDialog.isInitialized) loadingDialog.dismissSafely()
    }

    fun showOrder() {
        findViewById<TextView>(R.id.orderNumberTextView).text = "Order ${order.number}"
        findViewById<TextView>(R.id.dateTextView).text = DateUtils.formatDateLocale(order.created, "dd MMM yyyy, HH:mm")
        // Pending payment wins over everything; a delivery with a non-NULL delivery status shows
        // that status, and any other order shows statusText.
        findViewById<TextView>(R.id.orderStatusTextView).text = when {
            order.isPaymentPending -> "Pending Payment"
            order.orderType == Order.Type.DELIVERY && order.getDeliveryStatus() != Order.DeliveryStatus.NULL ->
                order.getDeliveryStatus().statusDisplay
            else -> order.statusText
        }
        findViewById<TextView>(R.id.storeNameTextView).text = "${order.orderType.display} - ${order.storeName}"
        findViewById<TextView>(R.id.addressTextView).apply {
            if (order.orderType == Order.Type.DELIVERY) {
                text = order.deliveryAddress
                show()
            } else {
                hide()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = OrderDetailAdapter(order.items)

        val lines = ArrayList<String>()
        lines.add("Subtotal: Rp. ${AppUtils.formatWholeAmount(order.total)}")
        lines.add("Tax: Rp. ${AppUtils.formatWholeAmount(order.tax)}")
        if (order.serviceCharge > 0) lines.add("Service charge: Rp. ${AppUtils.formatWholeAmount(order.serviceCharge)}")
        if (order.deliveryFee > 0) lines.add("Delivery fee: Rp. ${AppUtils.formatWholeAmount(order.deliveryFee)}")
        if (order.deliverySurcharge > 0) lines.add("Surcharge: Rp. ${AppUtils.formatWholeAmount(order.deliverySurcharge)}")
        if (order.takeawayFee > 0) lines.add("Takeaway fee: Rp. ${AppUtils.formatWholeAmount(order.takeawayFee)}")
        // A null promotion name leaves just "Discount" before the amount.
        if (order.discountValue > 0) lines.add("Discount ${order.promotionName ?: ""}: -Rp. ${AppUtils.formatWholeAmount(order.discountValue)}")
        findViewById<TextView>(R.id.summaryTextView).text = lines.joinToString("\n")
        findViewById<TextView>(R.id.grandTotalTextView).text = "Total: Rp. ${AppUtils.formatWholeAmount(order.grandTotal)}"

        if (order.isPaymentPending) {
            findViewById<LinearLayout>(R.id.paymentLayout).show()
        } else {
            findViewById<LinearLayout>(R.id.paymentLayout).hide()
            // A paid order shows the method it was paid with, so any pick made in the dialog is
            // dropped.
            selectedMethodId = order.paymentMethod
        }
        recalculatePrice()
        showTracking()

        // A delivery with a driver task gets its live tracking.
        if (order.orderType == Order.Type.DELIVERY && order.getDeliveryTaskStatus() != null) {
            deliveryTaskPresenter.fetchDeliveryTracking(order)
        }
    }

    private fun showTracking() {
        val taskStatus = order.getDeliveryTaskStatus()
        val driverName = order.cancelReason
        // The tracking panel needs a task that is not CANCELED and a non-empty driverName;
        // otherwise it is hidden even when a task exists.
        if (taskStatus != null && taskStatus != Order.DeliveryTaskStatus.CANCELED && !driverName.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.trackingLayout).show()
            findViewById<TextView>(R.id.driverNameTextView).text = driverName
            findViewById<TextView>(R.id.driverPhoneTextView).text = order.customerNote
            findViewById<SimpleDraweeView>(R.id.driverImageView).setImageURI(order.voucherCode)
        } else {
            findViewById<LinearLayout>(R.id.trackingLayout).hide()
        }
        // A cancelled driver task on an order still running can be sent out again.
        if (taskStatus == Order.DeliveryTaskStatus.CANCELED && order.getDeliveryStatus() != Order.DeliveryStatus.CANCELED) {
            findViewById<TextView>(R.id.retryDeliveryTextView).show()
        } else {
            findViewById<TextView>(R.id.retryDeliveryTextView).hide()
        }
    }

    /**
     * All orders are synced, then this one is read again by id. If it is no longer found, the old
     * object is redrawn. The spinner stops on both paths.
     */
    fun refresh() {
        Order.REPOSITORY.syncOrders(this, object : ParticipationHelper.ApiCallback {
            override fun onResponse(response: JSONObject) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Order.REPOSITORY.findOrderById(order.id)?.let { order = it }
                showOrder()
            }

            override fun onError(anError: ANError?) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        })
    }

    fun trackOrderOnClick(view: View) {
        // driverNote is opened as a web page; null or empty does nothing.
        order.driverNote?.takeIf { it.isNotEmpty() }?.let { WebViewActivity.open(this, it) }
    }

    fun retryDeliveryOnClick(view: View) {
        loadingDialog.show()
        deliveryTaskPresenter.retryDelivery(order)
    }

    /**
     * The dialog opens only after the store settings arrive in onPaymentSettingsLoaded.
     */
    fun changePaymentOnClick(view: View) {
        loadingDialog.show()
        paymentPresenter.loadStoreSettings(order.storeCode)
    }

    fun setSelectedPaymentMethod(paymentMethod: Int) {
        selectedMethodId = paymentMethod
        // Clearing the tender keeps an earlier cash amount from showing under another method;
        // onAmountEntered sets it again afterwards.
        tenderAmount = null
    }

    /**
     * Shows the amount due with the selected method. BCA VA takes 70000 at least, so a smaller
     * order cannot be paid with it.
     */
    fun recalculatePrice() {
        // An id matching no method falls back to NULL for the label.
        val method = Order.PaymentMethod.values().firstOrNull { it.value.first == selectedMethodId } ?: Order.PaymentMethod.NULL
        var text = "${method.value.second}: Rp. ${AppUtils.formatWholeAmount(order.grandTotal)}"
        // Example: total 85000 and tender 100000 show change 15000; a tender below the total shows
        // negative change.
        tenderAmount?.let { text += "\nCash: Rp. ${AppUtils.formatWholeAmount(it)}, change: Rp. ${AppUtils.formatWholeAmount(it - order.grandTotal)}" }
        findViewById<TextView>(R.id.paymentMethodTextView).text = text

        // Cash is never paid in-app. Example: BCA VA at 65000 hides the button, and at exactly
        // 70000 it shows, since the test is strict.
        val payable = method != Order.PaymentMethod.CASH &&
                !(method == Order.PaymentMethod.BCA_VIRTUAL && order.grandTotal < 70000)
        findViewById<TextView>(R.id.payTextView).visibility = if (payable) View.VISIBLE else View.GONE
    }

    /**
     * Runs the payment flow of the selected method: OVO push, DANA web checkout, GoPay deeplink or
     * the virtual account instructions.
     */
    fun payOnClick(view: View?) {
        // Cash, NULL and any other unlisted method do nothing here, which matters when onCreate
        // calls this for a new order.
        when (selectedMethodId) {
            Order.PaymentMethod.OVO.value.first -> {
                loadingDialog.show()
                OvoPaymentManager(this, this).requestPayment(order)
            }
            Order.PaymentMethod.DANA.value.first -> {
                loadingDialog.show()
                CheckoutApi.requestCheckoutUrl(this, order, this)
            }
            Order.PaymentMethod.GOPAY.value.first -> {
                // Without the Gojek app enabled, GoPay stops before the loading dialog is shown.
                if (!AppUtils.isPackageEnabled("com.gojek.app", packageManager)) {
                    DialogHelper.showErrorDialog(this,
                        "Anda harus menginstal Gojek di ponsel Anda untuk " +
                                "menggunakan metode pembayaran ini.")
                    return
                }
                loadingDialog.show()
                val midtransPayment = MidtransPayment(this)
                midtransPayment.prepareTransaction(order)
                midtransPayment.checkout(Order.PaymentMethod.GOPAY.ordinal, this)
            }
            // Virtual accounts need no server call here, so no loading dialog is shown.
            Order.PaymentMethod.BCA_VIRTUAL.value.first, Order.PaymentMethod.MANDIRI_VIRTUAL.value.first -> {
                val intent = Intent(this, VirtualAccountInstructionsActivity::class.java)
                intent.putExtra("orderID", order.id)
                startActivity(intent)
            }
        }
    }

    // PaymentPresenter.PaymentView: the store's methods for the picker
    override fun onPaymentSettingsLoaded(paymentSettings: PaymentPresenter.PaymentSettings) {
        loadingDialog.dismissSafely()
        // The dialog gets the current pick, the store's settings and whether this is a delivery.
        PaymentMethodDialog.newInstance(selectedMethodId, paymentSettings, order.orderType == Order.Type.DELIVERY, this)
            .show(supportFragmentManager, "paymentMethod")
    }

    // PaymentMethodDialog sets and prices a non-cash pick itself; cash first asks for the tender.
    override fun onPaymentMethodSelected(methodId: Int) {
        // Any non-cash pick needs nothing further in this method.
        if (methodId == Order.PaymentMethod.CASH.value.first) {
            CashOnDeliveryDialog.create(this).show(supportFragmentManager, "cashOnDelivery")
        }
    }

    override fun onAmountEntered(amount: Double) {
        // The method is set before the amount because setSelectedPaymentMethod clears
        // tenderAmount.
        setSelectedPaymentMethod(Order.PaymentMethod.CASH.value.first)
        tenderAmount = amount
        recalculatePrice()
    }

    // DeliveryTaskPresenter.DeliveryTaskView
    override fun onTrackingUpdated() {
        showTracking()
    }

    override fun onRetrySuccess() {
        loadingDialog.dismissSafely()
        // The order is synced again so the new driver task and status appear.
        refresh()
    }

    // Shared by DeliveryTaskView, PaymentView, OvoPaymentView and DigitalPaymentListener
    override fun onError(error: ANError) {
        loadingDialog.dismissSafely()
        BaseApiRequest.handleError(this, error)
    }

    // OvoPaymentManager.OvoPaymentView
    override fun onRequestSucceeded() {
        // The payment is finished in the OVO app, so only the request is confirmed here.
        loadingDialog.dismissSafely()
        Toast.makeText(this, "Please complete the payment in your OVO app", Toast.LENGTH_LONG).show()
    }

    override fun onRequestFailed(error: ANError) {
        onError(error)
    }

    override fun onPaymentSuccess() {
        // A fresh manager checks the order status by number.
        OvoPaymentManager(this, this).checkOrderStatus(order.number)
    }

    override fun onPaymentPending() {
        // The order is read from the local repository without a sync, then redrawn.
        Order.REPOSITORY.findOrderById(order.id)?.let { order = it }
        showOrder()
    }

    override fun onPaymentFailed(errorCode: String) {
        loadingDialog.dismissSafely()
        DialogHelper.showErrorDialog(this, "Payment failed: $errorCode")
    }

    // CheckoutApi.DigitalPaymentListener: DANA checkout page
    override fun onSuccess(response: JSONObject) {
        loadingDialog.dismissSafely()
        val intent = Intent(this, WebViewActivity::class.java)
        // The response must contain checkout_url; the web view is told the page is a DANA payment.
        intent.putExtra("url", response.getString("checkout_url"))
        intent.putExtra("payWithDana", true)
        startActivity(intent)
    }

    // MidtransPayment.MidtransResponseListener: GoPay deeplink
    override fun onSuccess(deeplinkUrl: String) {
        loadingDialog.dismissSafely()
        // The deeplink is opened as an ACTION_VIEW intent by whatever app handles it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl)))
    }

    override fun onError(message: String) {
        loadingDialog.dismissSafely()
        DialogHelper.showErrorDialog(this, message)
    }

    // Coming back from a payment app or page, the order's state is read again.
    override fun onRestart() {
        super.onRestart()
        // A paid order is not synced again on return.
        if (order.isPaymentPending) refresh()
    }
}
