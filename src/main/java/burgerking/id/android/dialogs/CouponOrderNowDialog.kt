/*
 * Confirms that a voucher will be applied at checkout and passes the chosen order type on to the
 * host activity. create fills the public fields and mirrors them into the arguments, and onCreate
 * reads the arguments back into the fields. onActivityCreated then fills the views from the fields
 * and wires the OK button. That button stores the voucher code and name in OrderPreferences, calls
 * the host, then dismisses; the dialog cannot be cancelled any other way.
 */
package burgerking.id.android.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ids.ResourceIds
import app.util.DateUtils
import app.util.OrderPreferences
import burgerking.id.android.R
import burgerking.id.android.activities.vouchers.MonthlyVoucherActivity
import burgerking.id.android.activities.vouchers.VoucherDetailActivity
import burgerking.id.android.models.Order
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Date

/**
 * A simple [Fragment] subclass.
 *
 */
class CouponOrderNowDialog : androidx.fragment.app.DialogFragment() {

    /**
     * These defaults hold only until create or onCreate overwrites them.
     */
    var name: String = ""
    var imageUrl: String = ""
    var code: String = ""
    var validity: Date? = null
    var orderType: Order.Type = Order.Type.DELIVERY
    var option: Order.Option? = null

    companion object Factory {
        /**
         * Every field must be set here before the dialog is shown, because onActivityCreated reads
         * them straight into the views. onCreate sets them again from the arguments.
         */
        fun create(name: String, imageUrl: String, code: String, validity: Date, orderType: Order.Type, option: Order.Option?): DialogFragment {
            val couponOrderNowDialog = CouponOrderNowDialog()
            couponOrderNowDialog.name = name
            couponOrderNowDialog.imageUrl = imageUrl
            couponOrderNowDialog.code = code
            couponOrderNowDialog.validity = validity
            couponOrderNowDialog.orderType = orderType
            couponOrderNowDialog.option = option
            // Kept in the arguments too, which the system hands back when it recreates the dialog.
            couponOrderNowDialog.arguments = bundleOf("name" to name, "imageUrl" to imageUrl, "code" to code,
                "validity" to validity.time, "orderType" to orderType.value, "option" to option?.value)
            return couponOrderNowDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            name = getString("name", ""); imageUrl = getString("imageUrl", ""); code = getString("code", "")
            // Validity travels as epoch milliseconds; the order type must match a known value,
            // since findByValue's result is forced non-null.
            validity = Date(getLong("validity")); orderType = Order.Type.findByValue(getInt("orderType"))!!
            // A null option is stored as a null entry, which getInt reads as 0, so the option
            // becomes the one whose value is 0, or null when none has it.
            option = Order.Option.values().firstOrNull { it.value == getInt("option") }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.coupon_order_now_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancelling off, back presses and outside taps do nothing, leaving the OK button as
        // the only way out.
        isCancelable = false

        // The placeholder is set before the URL so it shows while the image loads.
        requireView().findViewById<SimpleDraweeView>(ResourceIds.imageView).hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        requireView().findViewById<SimpleDraweeView>(ResourceIds.imageView).setImageURI(imageUrl)
        requireView().findViewById<TextView>(ResourceIds.validityTextView).text = DateUtils.formatDate(validity, "d MMM yyyy")
        requireView().findViewById<TextView>(ResourceIds.infoTextView).text = "$name will be automatically applied during checkout."

        requireView().findViewById<RelativeLayout>(ResourceIds.okButton).setOnClickListener {
            OrderPreferences.savePromoCode(requireContext(), code)
            OrderPreferences.savePromoName(requireContext(), name)
            // Any host other than MonthlyVoucherActivity is cast to VoucherDetailActivity, so only
            // these two activities can show this dialog.
            if (activity !is MonthlyVoucherActivity) {
                (context as VoucherDetailActivity).onOrderTypeSelected(orderType, option)
            } else {
                (context as MonthlyVoucherActivity).onOrderTypeChosen(orderType, option)
            }
            dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the dialog through a plain transaction; commit schedules it, so the dialog appears
        // once the manager runs the transaction.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

}
