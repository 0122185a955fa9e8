/*
 * Offers two ways to order, at the store or as a pre-order, for an order type and an optional
 * group id passed in through the fragment arguments. When the hosting context implements Callback,
 * the choice is handed to it. Otherwise the dialog saves the choice with OrderPreferences and
 * starts the matching activity, with the order type and group id as extras. Every choice, as well
 * as the close icon and the background, dismisses the dialog.
 */
package burgerking.id.android.dialogs

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import burgerking.id.android.R
import burgerking.id.android.activities.ScanQRStoreActivity
import burgerking.id.android.activities.orders.StoreSelectionActivity
import burgerking.id.android.models.Order
import app.ids.ResourceIds
import app.util.OrderPreferences

class OrderingOptionDialog : DialogFragment() {

    interface Callback {
        fun onPreOrderSelected(orderType: Order.Type)
        fun onAtStoreSelected(orderType: Order.Type)
    }

    /**
     * Recomputed from the arguments on each read by mapping the stored int back to the Order.Type
     * with that value. It throws if the arguments are missing or the int matches no type. For
     * example, newInstance(t) stores t.value, and this lookup returns t.
     */
    private val orderType: Order.Type
        get()= arguments!!.getInt("orderType").let {orderType->
            Order.Type.values().associateBy { it.value }[orderType]!!
        }

    private val groupId: Int?
        get() = arguments?.getInt("groupId")

    companion object Factory {
        fun newInstance(orderType: Order.Type, groupId: Int? = null): OrderingOptionDialog {
            val dialog = OrderingOptionDialog()
            val args = Bundle()
            args.putInt("orderType",orderType.value)
            // The key is written only for a non-null id.
            if (groupId != null) {
                args.putInt("groupId",groupId)
            }
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ordering_option, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        requireView().findViewById<ConstraintLayout>(ResourceIds.atstoreLayout).setOnClickListener(this::onAtStoreClicked)
        requireView().findViewById<ConstraintLayout>(ResourceIds.preorderLayout).setOnClickListener(this::onPreOrderClicked)
        requireView().findViewById<CardView>(ResourceIds.closeIcon).setOnClickListener(this::onCloseClicked)
        // Tapping the background layout closes the dialog, the same as the close icon.
        requireView().findViewById<ConstraintLayout>(ResourceIds.backgroundLayout).setOnClickListener(this::onBackgroundClicked)
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume: the window takes the full screen width and its height follows
        // the content.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun onAtStoreClicked(view: View) {
        context.let {
            // A host that implements Callback takes over entirely, so nothing is saved or started
            // here.
            if (it is Callback) {
                it.onAtStoreSelected(orderType)
            } else {
                // The option is saved before the scan activity starts. That activity gets the
                // order type as its int value, plus groupId when it is non-null.
                OrderPreferences.saveOrderOption(context!!,Order.Option.AT_STORE)

                Intent(context!!,ScanQRStoreActivity::class.java).let {intent ->
                    intent.putExtra("orderType",orderType.value)
                    groupId?.let {groupId ->
                        intent.putExtra("groupId",groupId)
                    }
                    startActivity(intent)
                }
            }
        }

        dismiss()
    }

    private fun onPreOrderClicked(view: View) {
        context.let {
            // Same split as onAtStoreClicked, with the pre-order option and the store selection
            // activity.
            if (it is Callback) {
                it.onPreOrderSelected(orderType)
            } else {
                OrderPreferences.saveOrderOption(context!!,Order.Option.PRE_ORDER)

                Intent(context!!,StoreSelectionActivity::class.java).let {intent ->
                    intent.putExtra("orderType",orderType.value)
                    groupId?.let {groupId ->
                        intent.putExtra("groupId",groupId)
                    }
                    startActivity(intent)
                }
            }
        }

        dismiss()
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun onBackgroundClicked(view: View) {
        this.dismiss()
    }
}
