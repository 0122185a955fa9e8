/*
 * Shows past orders in a RecyclerView with date, total, a status icon and status text, and opens
 * an order's detail screen on tap. onBindViewHolder first picks the icon and text colour from
 * cancellation and order type, then separately picks the status text and which of the completed
 * and in-progress layouts is visible from payment method, payment status and order status. The
 * bound Order is kept on the view holder so the click listener sends that order's id.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.DateUtils
import app.util.hide
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.activities.orders.OrderDetailActivity
import burgerking.id.android.models.Order

class OrderAdapter(
    val context: Context,
    private val orders: List<Order>
) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val order = orders[position]
        holder.order = order
        holder.dateView.text = DateUtils.formatDateLocale(order.created, "dd MMM")
        // The total is prefixed with "Rp. " and formatted as a whole amount by AppUtils.
        holder.priceView.text = "Rp. " + AppUtils.formatWholeAmount(order.grandTotal)
        val status = order.status
        val orderStatus = Order.REPOSITORY
        // Cancellation is tested first, so a cancelled dine-in or delivery order shows the
        // cancelled icon in dark grey rather than its type's progress icon.
        if (status == orderStatus.DELIVERY_CANCELED ||
            order.getDeliveryStatus() === Order.DeliveryStatus.CANCELED
        ) {
            holder.iconView.setImageResource(R.drawable.ic_cancelled)
            holder.statusView.setTextColor(context.resources.getColor(R.color.darkgrey))
        } else if (order.orderType === Order.Type.DINEIN) {
            holder.iconView.setImageResource(R.drawable.ic_orderstatus_dineprogress)
            holder.statusView.setTextColor(context.resources.getColor(R.color.colorPrimary))
        } else if (order.orderType === Order.Type.DELIVERY) {
            holder.iconView.setImageResource(R.drawable.ic_progress)
            holder.statusView.setTextColor(context.resources.getColor(R.color.colorPrimary))
        }
        // Unpaid non-cash orders show "Pending Payment" before any other status is considered;
        // cash orders never take this branch, whatever their payment status.
        if (order.paymentMethod != Order.PaymentMethod.CASH.value.first &&
            order.getPaymentStatus() === Order.PaymentStatus.UNPAID
        ) {
            holder.statusView.text = "Pending Payment"
            holder.completedLayout.hide()
            holder.orderStatusLayout.show()
        } else if (status == orderStatus.DELIVERY_COMPLETED) {
            holder.completedLayout.show()
            holder.orderStatusLayout.hide()
        } else if (status == orderStatus.PRIORITY_HIGH) {
            holder.statusView.text = "Received"
            holder.completedLayout.hide()
            holder.orderStatusLayout.show()
        } else {
            // Remaining delivery orders show their delivery status display text, while every other
            // order type shows "Received".
            if (order.orderType === Order.Type.DELIVERY) {
                holder.statusView.text = order.getDeliveryStatus().statusDisplay
            } else {
                holder.statusView.text = "Received"
            }
            holder.completedLayout.hide()
            holder.orderStatusLayout.show()
        }
    }

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on every bind before a tap can read it; the click sends its id as the "orderID"
         * extra.
         */
        lateinit var order: Order
        val iconView: ImageView = view.findViewById(R.id.icon)
        val dateView: TextView = view.findViewById(R.id.dateTextView)
        val priceView: TextView = view.findViewById(R.id.priceTextView)
        val statusView: TextView = view.findViewById(R.id.orderStatusTextView)
        val completedLayout: LinearLayout = view.findViewById(R.id.completedLayout)
        val orderStatusLayout: RelativeLayout = view.findViewById(R.id.orderStatusLayout)

        init {
            view.setOnClickListener { v -> openOrderDetail(this@OrderAdapter, this, v) }
        }

        private fun openOrderDetail(adapter: OrderAdapter, holder: OrderViewHolder, view: View) {
            val intent = Intent(adapter.context, OrderDetailActivity::class.java)
            intent.putExtra("orderID", holder.order.id)
            adapter.context.startActivity(intent)
        }
    }
}
