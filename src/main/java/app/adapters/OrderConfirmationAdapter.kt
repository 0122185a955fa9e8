/*
 * Shows each order line from a JSONArray as a row with display name, quantity as "x3", subtotal
 * through AppUtils.formatWholeAmount, and a block listing the chosen modifiers. onBindViewHolder
 * reads the JSON with getJSONObject, getString, getInt and getDouble, which throw JSONException on
 * a missing key. So every item needs variant.displayName, quantity, subtotal and a modifiers
 * array. Modifier names come from Modifier.findAllActive(), matched by code. setItems swaps the
 * whole array and redraws every row.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Modifier
import app.ids.ResourceIds
import app.util.AppUtils
import burgerking.id.android.R
import org.json.JSONArray

/**
 * items holds one JSONObject per order line, and setItems replaces it wholesale.
 */
class OrderConfirmationAdapter(private val activity: Activity, private var items: JSONArray) : RecyclerView.Adapter<OrderConfirmationAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
        val item = items.getJSONObject(i)
        val variant = item.getJSONObject("variant")
        holder.nameTextView.text = variant.getString("displayName")
        holder.quantityTextView.text = "x${item.getInt("quantity")}"
        val subTotal = item.getDouble("subtotal")
        holder.priceTextView.text = AppUtils.formatWholeAmount(subTotal)
        // Modifier code -> selected quantity
        val modifierMap = HashMap<String, Int>()
        // Each entry needs a nested "modifier" object with a "code" and an int "value". When a
        // code repeats, the later value overwrites the earlier one: entries A=1 then A=2 leave A
        // mapped to 2.
        val modifiers = item.getJSONArray("modifiers")
        for (n in 0 until modifiers.length()) {
            val modifier = modifiers.getJSONObject(n)
            val modifierObject = modifier.getJSONObject("modifier")
            val modifierCode = modifierObject.getString("code")
            val value = modifier.getInt("value")
            modifierMap[modifierCode] = value
        }
        // Rows follow the order of Modifier.findAllActive(), not the order in the JSON.
        val modifierCodes = modifierMap.keys.toTypedArray()
        // With no modifier entries the Modifier lookup is skipped.
        if (modifierMap.isNotEmpty()) {
            // Codes with no match in Modifier.findAllActive() are left out. When none match, the extra
            // section is hidden.
            val listModifier = Modifier.findAllActive().filter { modifierCodes.contains(it.code) }
            if (listModifier.isEmpty()) {
                // Holders are recycled, so visibility is set in every branch; otherwise a row
                // could keep an earlier row's modifier text.
                holder.extraLayout.visibility = View.GONE
            } else {
                holder.extraLayout.visibility = View.VISIBLE
                // Rows are joined with a newline but none after the last: values 2 and 1 for
                // modifiers named P and Q give "2x P\n1x Q".
                var modifiersString = ""
                listModifier.forEachIndexed { index, modifier ->
                    modifiersString += "${modifierMap[modifier.code]}x ${modifier.name}"
                    if(index != listModifier.lastIndex) modifiersString += '\n'
                }
                holder.extraTextView.text = modifiersString
            }
        } else {
            holder.extraLayout.visibility = View.GONE
        }
    }

    /**
     * One row per array element; an empty array shows nothing.
     */
    override fun getItemCount(): Int = items.length()

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_confirmation, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * The new array replaces the old one, and notifyDataSetChanged rebinds every visible row.
     */
    fun setItems(items: JSONArray) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView = view.findViewById<TextView>(ResourceIds.nameTextView)
        val quantityTextView = view.findViewById<TextView>(ResourceIds.quantity)
        val priceTextView = view.findViewById<TextView>(ResourceIds.priceTextView)
        val extraLayout = view.findViewById<RelativeLayout>(ResourceIds.extraLayout)
        val extraTextView = view.findViewById<TextView>(ResourceIds.extraTextView)
        val separator = view.findViewById<View>(ResourceIds.separator)
    }
}
