/*
 * Renders receipt line items straight from a JSONArray of objects, each read by position on bind.
 * Each row shows display_name, the quantity with an X suffix, the unit price, and a line total
 * computed here.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.AppUtils
import burgerking.id.android.R
import org.json.JSONArray

class ReceiptItemAdapter(private val context: Context, private val itemPayloads: JSONArray)
    : RecyclerView.Adapter<ReceiptItemAdapter.ReceiptItemViewHolder>() {
    override fun onBindViewHolder(holder: ReceiptItemViewHolder, position: Int) {
        // getJSONObject, getDouble, getInt and getString throw JSONException if an entry is not an
        // object or a key is missing or of the wrong type. Each item therefore needs all three
        // keys read here.
        val json = itemPayloads.getJSONObject(position)
        val price = json.getDouble("price")
        val quantity = json.getInt("quantity")

        holder.nameView.text = json.getString("display_name")
        holder.quantityView.text = "${quantity}X"
        holder.priceView.text = AppUtils.formatAmountWithDots(price)
        // The line total is computed on the spot. For example, price 12500 and quantity 3 pass
        // 37500 to the formatter.
        holder.totalView.text = AppUtils.formatAmountWithDots(price * quantity)
    }

    /**
     * The row count is the array length, so an empty array shows no rows.
     */
    override fun getItemCount(): Int = itemPayloads.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt, parent, false)
        return ReceiptItemViewHolder(v)
    }

    inner class ReceiptItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ResourceIds.nameTextView)
        val priceView: TextView = itemView.findViewById(ResourceIds.priceTextView)
        val quantityView: TextView = itemView.findViewById(ResourceIds.quantityTextView)
        val totalView: TextView = itemView.findViewById(ResourceIds.totalPriceTextView)
    }
}
