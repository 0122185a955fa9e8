/*
 * Shows payment methods as selectable cards and reports the chosen method id through
 * onPaymentSelected. The current choice lives in selectedPaymentId. A click on any card updates
 * it, calls the callback, then rebinds every row so only the matching card shows the check mark
 * and orange frame. Rows with a drawable show a logo sized for their method. Rows without one show
 * a text label whose wording depends on cashOnDelivery.
 */
package burgerking.id.android.activities.orders.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.dpToPx
import burgerking.id.android.R
import burgerking.id.android.models.Order
import com.facebook.drawee.view.SimpleDraweeView

class PaymentMethodAdapter(
    private val context: Context,
    private val items: ArrayList<PaymentMethodItem>,
    selectedPaymentId: Int?,
    private val cashOnDelivery: Boolean,
    private val onPaymentSelected: (paymentMethodId: Int) -> Unit
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

    /**
     * Id of the highlighted method. It stays null until init applies a preselection or a card is
     * clicked, and while it is null no row is highlighted.
     */
    private var selectedPaymentId : Int? = null

    init {
        // A preselected method is only applied when shown inside PaymentActivity
        if (selectedPaymentId != null) {
            // onPaymentSelected runs during construction here, so whatever the callback touches
            // must already exist before the adapter is created.
            if (context is PaymentActivity) {
                // Inside init the constructor parameter shadows the property, so the property must
                // be written through this.
                this.selectedPaymentId = selectedPaymentId
                onPaymentSelected(selectedPaymentId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false)
        return PaymentMethodViewHolder(view)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        val item = items[position]
        // The listener is re-set on each bind so it captures the item now at this position.
        // notifyDataSetChanged rebinds every row so the previously selected card loses its
        // highlight. Clicking the already selected card calls onPaymentSelected again.
        holder.frameLayout.setOnClickListener {
            selectedPaymentId = item.getPaymentMethodId()
            onPaymentSelected(item.getPaymentMethodId())
            notifyDataSetChanged()
        }

        // A drawableRes of 0 marks an item without a logo, and such rows fall through to the text
        // label.
        if (item.drawableRes != 0) {
            holder.codText.visibility = View.GONE
            holder.paymentImage.visibility = View.VISIBLE
            holder.paymentImage.setBackgroundResource(item.drawableRes)
            // Both branches set the size because holders are recycled. For example, a holder that
            // showed the SHOPEE logo at 72x18 dp goes back to 68x24 dp when reused for another
            // logo.
            if (item.getPaymentMethodId() == Order.PaymentMethod.SHOPEE.value.first) {
                val layoutParams = holder.paymentImage.layoutParams
                layoutParams.width = dpToPx(72)
                layoutParams.height = dpToPx(18)
                holder.paymentImage.layoutParams = layoutParams
            } else {
                val layoutParams = holder.paymentImage.layoutParams
                layoutParams.width = dpToPx(68)
                layoutParams.height = dpToPx(24)
                holder.paymentImage.layoutParams = layoutParams
            }
        } else {
            holder.codText.visibility = View.VISIBLE
            holder.paymentImage.visibility = View.GONE
            // The label depends only on the adapter-wide flag, so every logo-less item gets the
            // same text.
            if (cashOnDelivery) {
                holder.codText.text = "Cash on Delivery"
            } else {
                holder.codText.text = "Pay at counter"
            }
        }

        // Non-selected rows are reset explicitly, which also clears a highlight left on a recycled
        // holder.
        if (selectedPaymentId == null || selectedPaymentId != item.getPaymentMethodId()) {
            holder.frameLayout.setBackgroundResource(R.drawable.border_radius_grey)
            holder.checkImage.visibility = View.GONE
        } else {
            holder.selectedId = item.getPaymentMethodId()
            holder.checkImage.visibility = View.VISIBLE

            // The filled flag of the selected item picks which of the two orange backgrounds is
            // used.
            if (item.isFilled()) {
                holder.frameLayout.setBackgroundResource(R.drawable.border_orange_radius_grey_filled)
            } else {
                holder.frameLayout.setBackgroundResource(R.drawable.frame_orange)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class PaymentMethodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val frameLayout: RelativeLayout = view.findViewById(ResourceIds.frameLayout)
        val codText : TextView = view.findViewById(ResourceIds.codTextView)
        val paymentImage: SimpleDraweeView = view.findViewById(ResourceIds.paymentMethodImageView)
        val checkImage: ImageView = view.findViewById(ResourceIds.checklistImage)
        var selectedId = 0
    }

    /**
     * One card: the id passed to onPaymentSelected, the logo resource (0 for none), and whether
     * the selected state uses the filled background.
     */
    class PaymentMethodItem(
        private val paymentMethodId: Int,
        val drawableRes: Int,
        private val filled: Boolean = false
    ) {
        fun getPaymentMethodId(): Int = paymentMethodId
        fun isFilled(): Boolean = filled
    }
}
