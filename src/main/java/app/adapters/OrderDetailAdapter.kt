/*
 * Lists the items of an order read-only, one row per OrderItem, with name, quantity, formatted
 * subtotal, active modifiers and any note. onBindViewHolder takes every value from the OrderItem
 * getters. The holder looks up its views once through ResourceIds and sets no listeners. Modifier
 * lines come from matching the item's modifier codes against the active modifier list, so
 * modifiers absent from that list are not shown.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Modifier
import app.data.realm.OrderItem
import app.ids.ResourceIds
import app.util.AppUtils
import app.util.hide
import app.util.show
import burgerking.id.android.R
import io.realm.RealmList

class OrderDetailAdapter(
    val items: RealmList<OrderItem>
) : RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OrderDetailViewHolder, position: Int) {
        // A null entry here, or a null modifier list at getModifierList below, throws instead of
        // binding.
        val item = items[position]!!
        holder.item = item
        holder.orderItemId = item.getItemId()
        holder.nameView.text = item.getNameValue()
        // A quantity of 3 shows as x3.
        holder.quantityView.text = "x${item.getQuantityValue()}"
        holder.priceView.text = AppUtils.formatWholeAmount(item.getSubtotalValue()).toString()

        val modifiers = item.getModifierList()!!
        // An empty modifier list and a list whose codes match no active modifier both end with the
        // extra layout hidden.
        if (modifiers.isNotEmpty()) {
            // Keyed by code. If two modifiers share a code, the later one wins. A null code
            // throws here.
            val modifierMap = modifiers.associateBy { it.code!! }
            val codes = modifierMap.keys.toTypedArray()
            // Lines follow the order of Modifier.findAllActive(), not the item's own modifier order.
            // Codes that it does not contain are dropped.
            val filtered = Modifier.findAllActive().filter { it.code in codes }

            if (filtered.isEmpty()) {
                holder.extraLayout.hide()
            } else {
                var extraText = ""
                // The count comes from the item's own modifier value and the name from the active
                // entry; for example, active order B, A with item values A=2 and B=1 gives a 1x
                // line for B and then a 2x line for A.
                for (i in filtered.indices) {
                    val modifier = filtered[i]
                    // modifier.code passed the filter against these keys, so the lookup finds an entry.
                    val selectedModifier = modifierMap[modifier.code]!!

                    if (i == filtered.size - 1) {
                        extraText += "${selectedModifier.value}x ${modifier.name}"
                    } else {
                        extraText += "${selectedModifier.value}x ${modifier.name}\n"
                    }
                }

                holder.extraTextView.text = extraText
                holder.extraLayout.show()
            }
        } else {
            holder.extraLayout.hide()
        }

        // With no note only the icon and layout visibility change; notesEditText is given text
        // only when a note exists.
        if (item.getNotesText().isNullOrEmpty()) {
            holder.addNoteIcon.show()
            holder.noteLayout.hide()
        } else {
            holder.addNoteIcon.hide()
            holder.noteLayout.show()
            holder.notesEditText.setText(item.getNotesText())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_detail, parent, false)
        return OrderDetailViewHolder(view)
    }

    /**
     * Views are found once per holder; item and orderItemId hold the last bound row.
     */
    inner class OrderDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(ResourceIds.nameTextView)
        val quantityView: TextView = view.findViewById(ResourceIds.quantity)
        val priceView: TextView = view.findViewById(ResourceIds.priceTextView)
        val addNoteIcon: ImageView = view.findViewById(ResourceIds.addNoteIcon)
        val noteLayout: RelativeLayout = view.findViewById(ResourceIds.addNoteLayout)
        val notesEditText: EditText = view.findViewById(ResourceIds.notesEditText)
        val extraLayout: RelativeLayout = view.findViewById(ResourceIds.extraLayout)
        val extraTextView: TextView = view.findViewById(ResourceIds.extraTextView)
        lateinit var item: OrderItem
        var orderItemId: Int = 0
    }
}
