/*
 * Bottom sheet that offers the payment methods switched on in a PaymentSettings as a two-column
 * grid and passes the chosen method's id back. newInstance fills the fields, and setupDialog
 * builds one item per enabled method and hands them, with the current selection and the selectable
 * flag, to PaymentMethodAdapter. A tap notifies the callback, for methods other than cash also
 * updates the hosting OrderDetailActivity, and then closes the sheet. A show listener opens the
 * sheet fully expanded.
 */
package burgerking.id.android.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderDetailActivity
import burgerking.id.android.activities.orders.payments.PaymentMethodAdapter
import burgerking.id.android.activities.orders.payments.PaymentPresenter
import burgerking.id.android.models.Order
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ids.ResourceIds

class PaymentMethodDialog : BottomSheetDialogFragment() {

    /**
     * newInstance sets all four fields. An instance built any other way closes in onCreate, before
     * setupDialog reads the lateinit ones.
     */
    var selectedMethodId: Int = 0
    /**
     * Passed to the adapter unchanged; what it changes in the grid is decided there.
     */
    var selectable: Boolean = true

    lateinit var paymentSettings: PaymentPresenter.PaymentSettings

    /**
     * Receives the first element of the chosen method's value, the same id compared against cash
     * below.
     */
    interface PaymentMethodCallback {
        fun onPaymentMethodSelected(methodId: Int)
    }
    lateinit var changePaymentCallback: PaymentMethodCallback

    companion object {
        fun newInstance(
            selectedMethodId: Int,
            paymentSettings: PaymentPresenter.PaymentSettings,
            selectable: Boolean,
            callback: PaymentMethodCallback,
        ): PaymentMethodDialog {
            val dialog = PaymentMethodDialog()
            dialog.selectedMethodId = selectedMethodId
            dialog.changePaymentCallback = callback
            dialog.paymentSettings = paymentSettings
            dialog.selectable = selectable
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. a rotation) without newInstance: the settings and callback
        // are gone, so it closes, and the host's change-payment action opens a new one.
        if (!::paymentSettings.isInitialized) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Expansion waits for the show event, when the sheet's container view exists.
        bottomSheetDialog.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            expandBottomSheet(dialog)
        })
        return bottomSheetDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The inflated layout provides the RecyclerView looked up below by
        // ResourceIds.recyclerView.
        dialog.setContentView(View.inflate(context, R.layout.payment_method_dialog, null))

        // Items are added in the order of the checks below, so the grid keeps that order; with
        // every flag false the list is empty and the grid shows nothing, and with three flags true
        // it shows two rows, the last half filled.
        val options = arrayListOf<PaymentMethodAdapter.PaymentMethodItem>()

        if (paymentSettings.isCashEnabled) {
            // Cash passes 0 where the other methods pass a drawable or mipmap resource id.
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.CASH.value.first, 0))
        }
        if (paymentSettings.isDanaEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.DANA.value.first, R.drawable.ic_pay_dana))
        }
        if (paymentSettings.isOvoEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.OVO.value.first, R.drawable.ic_pay_ovo))
        }
        if (paymentSettings.isGopayEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.GOPAY.value.first, R.drawable.ic_pay_gopay))
        }
        if (paymentSettings.isShopeeEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.SHOPEE.value.first, R.drawable.ic_pay_shopee))
        }
        if (paymentSettings.isBcaVaEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.BCA_VIRTUAL.value.first,R.mipmap.bca_va))
        }
        if (paymentSettings.isMandiriVaEnabled) {
            options.add(PaymentMethodAdapter.PaymentMethodItem(Order.PaymentMethod.MANDIRI_VIRTUAL.value.first,R.mipmap.va_mandiri))
        }

        dialog.findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            layoutManager = GridLayoutManager(context!!, 2)
            // selectedMethodId tells the adapter which item starts as chosen; it is 0 unless
            // newInstance set another id.
            adapter = PaymentMethodAdapter(context!!, options, selectedMethodId, selectable) {
                // The callback always runs first; for any id other than cash's, the view's context
                // is then cast to OrderDetailActivity, so a host of another type throws
                // ClassCastException on such a tap, and a cash tap reaches only the callback.
                changePaymentCallback.onPaymentMethodSelected(it)

                // jika non cash, maka langsung recalculate price
                if (it != Order.PaymentMethod.CASH.value.first) {
                    (this.context as OrderDetailActivity).setSelectedPaymentMethod(it)
                    (this.context as OrderDetailActivity).recalculatePrice()
                }

                // Closes after every selection, cash or not, once the callback and any activity
                // update have run.
                dismiss()
            }
        }
    }

    private fun expandBottomSheet(dialog: DialogInterface) {
        // design_bottom_sheet is the Material library's container for the sheet content; the !!
        // assumes it is present when the show event fires.
        val parent = (dialog as BottomSheetDialog).findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )!!
        val behaviour = BottomSheetBehavior.from(parent)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
