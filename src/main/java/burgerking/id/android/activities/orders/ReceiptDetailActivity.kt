/*
 * Shows the e-receipt for one order. The order number comes from the launching intent, and
 * Receipt.fetchDetails requests the receipt. On success the activity reads the Receipt by that
 * number and fills the layout from both that Receipt and the raw JSON response. A loading dialog
 * covers the first fetch, and pull-to-refresh repeats the fetch; both callback outcomes clear the
 * refresh spinner and the dialog. showReceipt dereferences receipt with !!, so it must only run
 * after onResponse has assigned it.
 */
package burgerking.id.android.activities.orders

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.ReceiptItemAdapter
import app.ids.ResourceIds
import app.util.AppUtils
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.UserProfile
import app.util.hide
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Receipt
import com.androidnetworking.error.ANError
import com.facebook.drawee.view.SimpleDraweeView
import org.json.JSONObject
import java.util.Locale

class ReceiptDetailActivity : AppCompatActivity() {

    /**
     * Created in onCreate and shown before the first fetch. It is dismissed by either fetch
     * callback and again in onDestroy.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Taken from the "orderNumber" intent extra, or an empty string when the extra is missing. It
     * is used both for the fetch and to look up the Receipt afterwards.
     */
    lateinit var orderNumber: String

    /**
     * Null until the first successful response, then read again on every success; showReceipt
     * relies on it being set.
     */
    var receipt: Receipt? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_receipt_detail)
        loadingDialog = LoadingDialog(this)
        orderNumber = intent.getStringExtra("orderNumber") ?: ""
        // The dialog is shown before the fetch starts so it covers the request; only the callbacks
        // dismiss it.
        loadingDialog?.show()
        loadReceipt()

        // Pull-to-refresh reloads the same order. The spinner is turned off in both loadReceipt
        // callbacks, not here.
        findCachedView<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)!!.setOnRefreshListener {
            refresh(this)
        }
    }

    private fun refresh(activity: ReceiptDetailActivity){
        activity.loadReceipt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog in case the activity is destroyed while a fetch is still running.
        loadingDialog?.dismissSafely()
    }

    fun loadReceipt(){
        Receipt.fetchDetails(this, orderNumber, object: ParticipationHelper.ApiCallback {
            // On failure the screen keeps whatever it showed before; only the spinner and the
            // dialog are cleared.
            override fun onError(anError: ANError?) {
                findCachedView<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)!!.isRefreshing = false
                loadingDialog?.dismissSafely()
            }

            override fun onResponse(response: JSONObject) {
                findCachedView<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)!!.isRefreshing = false
                loadingDialog?.dismissSafely()
                // The displayed fields come from Receipt.findByOrderNumber, while the item list
                // and voucher are read from the raw response passed to showReceipt.
                receipt = Receipt.findByOrderNumber(orderNumber)
                showReceipt(response)
            }

        })

    }

    fun showReceipt(receiptResponse: JSONObject){
        receipt!!.let {
            findCachedView<TextView>(ResourceIds.titleOrderNumberTextView)!!.text = "Order ${it.orderNumber}"
            // Copies the title text, so the body order number also carries the "Order " prefix.
            findCachedView<TextView>(ResourceIds.orderNumberTextView)!!.text = findCachedView<TextView>(ResourceIds.titleOrderNumberTextView)!!.text
            findCachedView<TextView>(ResourceIds.createdDateTextView)!!.text = "E-Receipt | ${DateUtils.formatDateLocale(it.created, "dd/MM/yyyy")}"
            findCachedView<TextView>(ResourceIds.timeTextView)!!.text = DateUtils.formatDateLocale(it.created, "hh:mm aa")
            // A missing employee name shows as "-"; an empty payment method list below uses the
            // same placeholder.
            findCachedView<TextView>(ResourceIds.employeeNameTextView)!!.text = if(it.employeeName.isNullOrEmpty()) "-" else it.employeeName
            findCachedView<TextView>(ResourceIds.footerTextView)!!.text = Html.fromHtml(it.footerMessage)
            findCachedView<TextView>(ResourceIds.checkNumberTextView)!!.text = it.orderNumber
            findCachedView<TextView>(ResourceIds.revenueTextView)!!.text = it.revenue
            findCachedView<TextView>(ResourceIds.phoneNumberTextView)!!.text = UserProfile.maskedMobileNumber(this)
            findCachedView<TextView>(ResourceIds.userNameTextView)!!.text = UserProfile.getName(this)
            findCachedView<TextView>(ResourceIds.subtotalTextView)!!.text = AppUtils.formatAmountWithDots(it.subtotal)
            findCachedView<TextView>(ResourceIds.totalValueTextView)!!.text = AppUtils.formatAmountWithDots(it.total)
            findCachedView<TextView>(ResourceIds.orderTypeTextView)!!.text = it.getReceiptType().displayName
            findCachedView<TextView>(ResourceIds.paymentMethodTextView)!!.text = if (it.paymentMethodDisplays
                    .isNotEmpty()
            ) it.paymentMethodDisplays else "-"
            // The percentage in the tax label comes from footerDiscount, while the amount next to
            // it comes from tax.
            findCachedView<TextView>(ResourceIds.taxNameTextView)!!.text = "PB1 (${it.footerDiscount.toInt()}%)"
            findCachedView<TextView>(ResourceIds.taxValueTextView)!!.text = AppUtils.formatAmountWithDots(it.tax)
            // The packaging fee row is shown for every receipt type, unlike the delivery and
            // takeaway rows decided next.
            findCachedView<LinearLayout>(ResourceIds.packagingFeeLayout)!!.show()

            val deliveryLayout = findCachedView<LinearLayout>(ResourceIds.deliveryLayout)!!
            val takeawayFeeLayout = findCachedView<LinearLayout>(ResourceIds.takeawayFeeLayout)!!

            // DELIVERY shows only the delivery row and TAKEOUT only the takeaway row; any other
            // type hides both.
            if (it.getReceiptType() == Receipt.Type.DELIVERY){
                deliveryLayout.show()
                takeawayFeeLayout.hide()
            }else if (it.getReceiptType() == Receipt.Type.TAKEOUT){
                takeawayFeeLayout.show()
                deliveryLayout.hide()
            }else{
                deliveryLayout.hide()
                takeawayFeeLayout.hide()
            }

            // All three fee amounts are written even when their row is hidden.
            findCachedView<TextView>(ResourceIds.deliveryValueTextView)!!.text = AppUtils.formatAmountWithDots(it.deliveryFee)
            findCachedView<TextView>(ResourceIds.takeawayFeeTextView)!!.text = AppUtils.formatAmountWithDots(it.takeawayFee)
            findCachedView<TextView>(ResourceIds.packagingFeeTextView)!!.text = AppUtils.formatAmountWithDots(it.additionalFee)

            val promotionLayout = findCachedView<LinearLayout>(ResourceIds.promotionLayout)!!
            // A promotion name takes precedence: the discount row is hidden and only the promo
            // code line shows. Otherwise the discount row appears only for a positive discount.
            // For example, discount 5000 with an empty promotionName shows the row with the
            // formatted 5000 preceded by a minus sign.
            if (!it.promotionName.isNullOrEmpty()){
                promotionLayout.hide()
                findCachedView<TextView>(ResourceIds.promotionCodeTextView)!!.show()
                findCachedView<TextView>(ResourceIds.promotionCodeTextView)!!.text = "PROMO CODE : ${it.promotionName}"
            }else {
                if (it.discount > 0){
                    promotionLayout.show()
                    // The discount label uses promotionCode, whereas the promo line above uses
                    // promotionName.
                    findCachedView<TextView>(ResourceIds.promotionNameTextView)!!.text = "DISCOUNT (${it.promotionCode})"
                    findCachedView<TextView>(ResourceIds.promotionValueTextView)!!.text = "-${AppUtils.formatAmountWithDots(it.discount)}"
                }else{
                    findCachedView<TextView>(ResourceIds.promotionCodeTextView)!!.hide()
                    promotionLayout.hide()
                }
            }

            // The store card is hidden only when name, address and phone are all null or empty. If
            // any one is present the card shows, and the missing fields stay blank.
            if (it.storeName.isNullOrEmpty() && it.transactionStoreAddress.isNullOrEmpty() && it.transactionStorePhone.isNullOrEmpty()){
                findCachedView<CardView>(ResourceIds.storeInformationLayout)!!.hide()
            }else{
                findCachedView<CardView>(ResourceIds.storeInformationLayout)!!.show()
                findCachedView<TextView>(ResourceIds.storeNameTextView)!!.text = it.storeName?.uppercase(Locale.getDefault())
                findCachedView<TextView>(ResourceIds.storeAddressTextView)!!.text = it.transactionStoreAddress
                findCachedView<TextView>(ResourceIds.storePhoneTextView)!!.text = it.transactionStorePhone

            }

            // When items is absent or null the adapter is not replaced, so a refresh keeps the
            // previous list.
            if (receiptResponse.has("items") && !receiptResponse.isNull("items")){
                val itemArray = receiptResponse.getJSONArray("items")
                findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.adapter = ReceiptItemAdapter(this,itemArray)
            }

            // A non-null voucher must contain landscape_picture_url and end_date, because org.json
            // getString throws a JSONException for a missing key.
            if (receiptResponse.has("voucher") && !receiptResponse.isNull("voucher")){
                findCachedView<ConstraintLayout>(ResourceIds.voucherLayout)!!.show()
                val voucher = receiptResponse.getJSONObject("voucher")
                findCachedView<SimpleDraweeView>(ResourceIds.voucherImage)!!.setImageURI(voucher.getString("landscape_picture_url"))
                findCachedView<TextView>(ResourceIds.voucherValidTextView)!!.text = DateUtils.formatDateLocale(DateUtils.toDate(voucher.getString("end_date")),"dd MMM yyyy")
            }else{
                findCachedView<ConstraintLayout>(ResourceIds.voucherLayout)!!.hide()
            }

        }
    }



    /**
     * Takes the single View parameter that a layout android:onClick handler requires, and closes
     * the receipt screen.
     */
    fun onFinishClicked(view: View){
        finish()
    }

    // Caches view lookups by id
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * getOrPut does not keep null values, so an id with no matching view is looked up again on
     * every call; views that are found are stored and reused.
     */
    private fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById<T>(id) } as? T
    }
}
