/*
 * Lists modifiers with their name, price and image, and lets the user pick a quantity for each one
 * with add, plus and minus icons. The adapter keeps the counts by modifier code in a map, so a
 * recycled row shows the count of the modifier it now holds. Each count change, and every bind as
 * well, builds an OrderModifier with code and quantity and passes it to the callback.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Modifier
import app.data.realm.OrderModifier
import app.ids.ResourceIds
import app.util.AppUtils
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView

class ModifierAdapter(
    private val context: Context,
    private val modifiers: ArrayList<Modifier>,
    val onClickCallback: (OrderModifier) -> Unit
): RecyclerView.Adapter<ModifierAdapter.ModifierViewHolder>() {
    /**
     * Keyed by modifier code, and a code never touched reads as 0 in onBindViewHolder. Modifiers
     * that share a code also share one count.
     */
    private val quantities = HashMap<String?, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModifierViewHolder {
        return ModifierViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_extra, parent, false))
    }

    override fun onBindViewHolder(holder: ModifierViewHolder, position: Int) {
        val modifier = modifiers[position]
        holder.modifier = modifier
        holder.name.text = modifier.name
        // The price must be non-null, and it is formatted as a whole amount after the prefix.
        holder.price.text = "Rp. ${AppUtils.formatWholeAmount(modifier.price!!)}"
        holder.image.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        holder.image.setImageURI(modifier.imageUrl)
        holder.quantity = quantities[modifier.code] ?: 0
        // Applies the stored count to the views and, through updateQuantity, also sends that count
        // to the callback.
        holder.updateQuantity()
    }

    override fun getItemCount(): Int = modifiers.size

    inner class ModifierViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var modifier: Modifier
        val name = itemView.findViewById<TextView>(ResourceIds.extraName)
        val price = itemView.findViewById<TextView>(ResourceIds.extraPrice)
        val addIcon = itemView.findViewById<ImageView>(ResourceIds.addExtraIcon)
        val totalExtra = itemView.findViewById<TextView>(ResourceIds.totalExtra)
        val image = itemView.findViewById<SimpleDraweeView>(ResourceIds.extraImageView)
        val quantityLayout = itemView.findViewById<LinearLayout>(ResourceIds.quantityLayout)
        /**
         * The count of the bound modifier, kept per code by the adapter, starting at 0.
         */
        var quantity = 0

        init {
            addIcon.setOnClickListener {
                quantity += 1
                updateQuantity()
            }

            itemView.findViewById<ImageView>(ResourceIds.plusIcon).setOnClickListener {
                quantity += 1
                updateQuantity()
            }

            itemView.findViewById<ImageView>(ResourceIds.minusIcon).setOnClickListener {
                quantity -= 1
                updateQuantity()
            }
        }

        /**
         * Shows the plus/minus layout with the count when it is above 0, and otherwise only the
         * add icon. For example, a count of 2 shows "2", and going from 1 to 0 brings the add icon
         * back. It then saves the count under the modifier code and reports it.
         */
        fun updateQuantity () {
            if (this.quantity > 0) {
                this.quantityLayout.visibility = View.VISIBLE
                this.addIcon.visibility = View.GONE
                this.totalExtra.text = "${this.quantity}"
            } else {
                this.quantityLayout.visibility = View.GONE
                this.addIcon.visibility = View.VISIBLE
            }

            quantities[this.modifier.code] = this.quantity
            val orderModifier = OrderModifier()
            orderModifier.code = this.modifier.code
            orderModifier.quantity = this.quantity

            this@ModifierAdapter.onClickCallback.invoke(orderModifier)
        }
    }
}
