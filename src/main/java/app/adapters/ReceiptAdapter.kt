/*
 * Lists past receipts with their date, total and status, and opens ReceiptDetailActivity when one
 * is tapped. onBindViewHolder stores the Receipt on the holder and fills its views. The listener
 * set once in the holder's init reads that stored receipt at tap time. Only the cancelled status
 * is told apart; every other status value is shown as completed.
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
import app.ids.ResourceIds
import app.util.AppUtils
import app.util.DateUtils
import burgerking.id.android.R
import burgerking.id.android.activities.orders.ReceiptDetailActivity
import burgerking.id.android.models.Receipt

class ReceiptAdapter(val context: Context, private val receipts: List<Receipt>) : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {
    override fun getItemCount(): Int {
        return receipts.size
    }

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val receipt = receipts[position]

        // Kept for the click handler, which reads it after binding.
        holder.receipt = receipt
        // Only the day and short month are shown, through the pattern "dd MMM".
        holder.dateView.text = DateUtils.formatDateLocale(receipt.created, "dd MMM")
        // The "Rp. " prefix is added here; AppUtils formats only the amount.
        holder.priceView.text = "Rp. " + AppUtils.formatWholeAmount(receipt.total)

        // The raw status is compared with the enum's value. Any other value, including an unknown
        // one, takes the Completed branch with the receipt icon and the primary color.
        if (receipt.status == Receipt.Status.CANCELLED.value) {
            holder.iconView.setImageResource(R.drawable.ic_cancelled)
            holder.statusView.text = "Cancelled"
            holder.statusView.setTextColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.iconView.setImageResource(R.drawable.ic_receipt)
            holder.statusView.text = "Completed"
            holder.statusView.setTextColor(context.resources.getColor(R.color.colorPrimary))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return ReceiptViewHolder(v)
    }

    private fun onItemClick(holder: ReceiptViewHolder, adapter: ReceiptAdapter, view: View) {
        // A receipt with a null or empty invoice number opens nothing, because that number is the
        // only extra the detail screen gets.
        if (holder.receipt.invoiceNumber.isNullOrEmpty()) {
            return
        }
        val intent = Intent(adapter.context, ReceiptDetailActivity::class.java).apply {
            putExtra("orderNumber", holder.receipt.invoiceNumber)
        }
        adapter.context.startActivity(intent)
    }

    inner class ReceiptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lateinit; onBindViewHolder sets it before the row can be tapped.
         */
        lateinit var receipt: Receipt
        val iconView: ImageView = itemView.findViewById(ResourceIds.icon)
        val dateView: TextView = itemView.findViewById(ResourceIds.dateTextView)
        val priceView: TextView = itemView.findViewById(ResourceIds.priceTextView)
        val statusView: TextView = itemView.findViewById(ResourceIds.orderStatusTextView)
        private val completedLayout: LinearLayout = itemView.findViewById(ResourceIds.completedLayout)
        private val statusLayout: RelativeLayout = itemView.findViewById(ResourceIds.orderStatusLayout)

        init {
            itemView.setOnClickListener { onItemClick(this, this@ReceiptAdapter, it) }
        }
    }
}
