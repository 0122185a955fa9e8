/*
 * Lists stores by name and distance, and a tap on a row passes that row's store code to
 * onItemClick. The list starts empty until setItems replaces it and redraws. Each bind writes the
 * store code into the holder, so the one click listener set in the holder's init always reports
 * the store now bound to it.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import burgerking.id.android.R

class PreOrderStoreAdapter(
    val context: Context,
    val onItemClick: (storeCode: String) -> Unit
) :
    RecyclerView.Adapter<PreOrderStoreAdapter.StoreViewHolder>() {
    private var items: List<StoreItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val item = items[position]
        // Must be rewritten on every bind because the holder is reused for other positions.
        holder.storeCode = item.code
        holder.nameTextView.text = item.name
        // Metres, two decimals with grouping in the default locale: distance 1234.5 gives
        // "1,234.50 m".
        holder.distanceTextView.text = "${"%,.2f".format(item.distance)} m"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pre_order_store, parent, false)
        return StoreViewHolder(view)
    }

    fun setItems(items: List<StoreItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Empty until the holder's first bind.
         */
        var storeCode: String = ""
        /**
         * The !! makes holder creation throw NullPointerException if the layout lacks either view.
         */
        val nameTextView = view.findViewById<TextView>(ResourceIds.nameTextView)!!
        val distanceTextView = view.findViewById<TextView>(ResourceIds.distanceTextView)!!

        init {
            view.setOnClickListener {
                onItemClick(storeCode)
            }
        }
    }

    /**
     * distance is shown as metres with two decimals.
     */
    class StoreItem(val code: String, val name: String, val distance: Float)
}
