/*
 * Lists drink modifiers, tracks one selected drink id, and reports each choice to onClickCallback
 * as an OrderModifier with quantity 1. During init the adapter picks a default drink and reports
 * it at once, so the callback fires before any tap and must already be usable when the adapter is
 * built. A tap updates selectedId, redraws every row and reports the new drink.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Modifier
import app.data.realm.OrderModifier
import app.util.AppConstants
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView

class DrinkAdapter(
        private val context: Context,
        private val drinks: List<Modifier>,
        private val onClickCallback: (OrderModifier) -> Unit
) : RecyclerView.Adapter<DrinkAdapter.DrinkViewHolder>() {

    /**
     * A value of 0 means nothing is chosen yet. It stays 0 for an empty list, so no row is
     * highlighted unless a drink has id 0.
     */
    private var selectedId: Int = 0

    init {
        if (drinks.isNotEmpty()) {
            // The last soda code present in the list wins, otherwise the first drink is selected
            val modifier = AppConstants.sodaCodes
                    .map { code -> Modifier.findByCode(code) }
                    .lastOrNull { drinks.contains(it) }
                    ?: drinks.first()

            selectedId = modifier.id
            // The !! throws if the default modifier has no code.
            selectDrink(modifier.code!!)
        }
    }

    override fun getItemCount(): Int {
        return drinks.size
    }

    override fun onBindViewHolder(holder: DrinkViewHolder, position: Int) {
        val drink = drinks[position]

        holder.drinkId = drink.id
        holder.drinkImage.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        holder.drinkImage.setImageURI(drink.imageUrl)
        // The listener is reset on every bind, so a recycled holder reports the drink now at its
        // position.
        holder.drinkLayout.setOnClickListener { onDrinkClick(this, drink, it) }

        // The selected row shows the frame and hides the border, and other rows do the reverse.
        // Both branches set both views, so a recycled row never keeps stale highlighting.
        if (selectedId == drink.id) {
            holder.frame.visibility = View.VISIBLE
            holder.itemBorder.visibility = View.GONE
        } else {
            holder.frame.visibility = View.GONE
            holder.itemBorder.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrinkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drink, parent, false)
        return DrinkViewHolder(view)
    }

    /**
     * Builds a fresh OrderModifier on each call. It does not touch selectedId, so calling it from
     * outside reports a drink without moving the highlight.
     */
    fun selectDrink(code: String) {
        val orderModifier = OrderModifier().apply {
            updateCode(code)
            updateQuantity(1)
        }
        onClickCallback(orderModifier)
    }

    private fun onDrinkClick(adapter: DrinkAdapter, drink: Modifier, view: View) {
        adapter.selectedId = drink.id
        // A full refresh is needed because the position of the previously highlighted row is not
        // kept.
        adapter.notifyDataSetChanged()

        adapter.selectDrink(drink.code!!)
    }

    inner class DrinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var drinkId = 0
        val drinkLayout: FrameLayout = itemView.findViewById(app.ids.ResourceIds.drinkLayout)
        val drinkImage: SimpleDraweeView = itemView.findViewById(app.ids.ResourceIds.drinkImage)
        val frame: FrameLayout = itemView.findViewById(app.ids.ResourceIds.frame)
        val itemBorder: View = itemView.findViewById(app.ids.ResourceIds.itemBorder)
    }
}
