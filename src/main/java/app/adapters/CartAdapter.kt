/*
 * Shows cart items from a live Realm result set as rows with name, quantity, price, note field and
 * modifier lines, and lets the user change quantities or write a note per row. onBindViewHolder
 * copies the row's item, uuid and variant into the holder before bindDetails reads them, so those
 * three must be set first. Plus and minus change the quantity through CartStore by uuid, then ask
 * the hosting CartConfirmationActivity to rebind the whole cart. Note text is written into the
 * item on every keystroke.
 */
package app.adapters

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.CartItem
import app.data.realm.ProductVariant
import app.databinding.ItemCartBinding
import app.util.AppUtils
import app.util.CartStore
import app.util.hide
import app.util.show
import app.util.strikeThrough
import burgerking.id.android.R
import burgerking.id.android.activities.orders.CartConfirmationActivity
import io.realm.RealmResults

/**
 * activity supplies colours, keyboard handling and the rebind callback; items is read by position,
 * so its size and order decide the rows.
 */
class CartAdapter(val activity: Activity, val items: RealmResults<CartItem>) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        // A null entry at this position, or a null variantRef below, throws here instead of
        // binding a half-filled row.
        val item = items[position]!!
        holder.item = item
        // The plus and minus handlers pass the item's uuid to CartStore.
        holder.itemUuid = item.uuid
        holder.variant = item.variantRef!!
        holder.bindDetails(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val binding = ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CartViewHolder(binding)
    }

    inner class CartViewHolder(val binding: ItemCartBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var variant: ProductVariant
        lateinit var item: CartItem
        var itemUuid: String = ""

        /**
         * Listeners are set once per holder and read item and itemUuid only when they fire, so a
         * recycled holder acts on the item it was last bound to.
         */
        init {
            // Add Note Icon Click Listener
            binding.addNoteIcon.setOnClickListener {
                onAddNoteClick(this@CartViewHolder, this@CartAdapter, it)
            }

            // Close Note Icon Click Listener
            binding.closeIcon.setOnClickListener {
                onCancelNoteClick(this@CartViewHolder, it)
            }

            // Plus Icon Click Listener
            binding.plusIcon.setOnClickListener {
                onPlusClick(this@CartAdapter, this@CartViewHolder, it)
            }

            // Minus Icon Click Listener
            binding.minusIcon.setOnClickListener {
                onMinusClick(this@CartAdapter, this@CartViewHolder, it)
            }

            // Note Edit Text On Change Listener
            binding.notesEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // This also fires for the setText calls in bindDetails and onCancelNoteClick,
                    // so binding writes the shown note back to the item and cancelling saves an
                    // empty note.
                    item.saveNotes(s.toString())
                }
            })
        }

        private fun onAddNoteClick(
            holder: CartViewHolder,
            adapter: CartAdapter,
            view: View
        ) {
            holder.binding.addNoteIcon.hide()
            holder.binding.addNoteLayout.show()

            AppUtils.showKeyboard(adapter.activity, holder.binding.notesEditText)
        }

        private fun onCancelNoteClick(holder: CartViewHolder, view: View) {
            holder.binding.addNoteIcon.show()
            holder.binding.addNoteLayout.hide()
            holder.binding.notesEditText.setText("")

            AppUtils.hideKeyboard(holder.binding.notesEditText)
        }

        fun onPlusClick(adapter: CartAdapter, holder: CartViewHolder, view: View) {
            // The activity must be a CartConfirmationActivity, or the cast below throws
            // ClassCastException after the quantity has already changed.
            CartStore.incrementQuantity(adapter.activity, holder.itemUuid)

            (adapter.activity as CartConfirmationActivity).bindCart()
        }

        fun onMinusClick(adapter: CartAdapter, holder: CartViewHolder, view: View) {
            // Same flow as onPlusClick; what a decrement does at a count of one is decided inside
            // CartStore, not here.
            CartStore.decrementQuantity(adapter.activity, holder.itemUuid)

            (adapter.activity as CartConfirmationActivity).bindCart()
        }

        fun bindDetails(position: Int) {
            binding.nameTextView.text = item.variantRef?.name
            binding.quantity.text = "${item.itemCount}"

            // The strike style is applied on every bind, even when the view is then hidden, so it
            // is already in place whenever a discounted row shows it.
            binding.initialPriceTextView.strikeThrough()

            // Only an exact 0.0 counts as no discount. Otherwise the red price shows
            // item.totalPrice and the struck-through price above it shows item.totalPriceRaw.
            if (variant.discountedPrice != 0.0) {
                binding.initialPriceTextView.show()
                binding.priceTextView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.bbqRed
                    )
                )
                binding.priceTextView.text = AppUtils.formatWholeAmount(item.totalPrice)
                binding.initialPriceTextView.text = AppUtils.formatWholeAmount(item.totalPriceRaw)
            } else {
                binding.initialPriceTextView.hide()
                binding.priceTextView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.black
                    )
                )

                binding.priceTextView.text = AppUtils.formatWholeAmount(item.totalPrice)
            }

            // With three items only position 2 hides its separator, so the last row has no divider
            // below it.
            if (position == items.size - 1)
                binding.separator.hide()
            else
                binding.separator.show()

            // A saved note opens the note layout with its text; no note shows the add icon and
            // empties the field, which a recycled holder may still hold.
            if (item.notesText.isNullOrEmpty()) {
                binding.addNoteIcon.show()
                binding.addNoteLayout.hide()
                binding.notesEditText.setText("")
            } else {
                binding.addNoteIcon.hide()
                binding.addNoteLayout.show()
                binding.notesEditText.setText(item.notesText)
            }

            val modifiers = item.copyModifiers()

            if (modifiers.size == 0)
                binding.extraLayout.hide()
            else {
                binding.extraLayout.show()
                
                var extraText = ""
                // Each modifier becomes one line of quantity, x and name; for example, quantities
                // 2 and 1 give a 2x line and a 1x line, with a newline only between them.
                modifiers.forEachIndexed { index, modifier ->
                    extraText += "${modifier.quantity}x ${modifier.getModifierName()}"

                    if (index != modifiers.lastIndex) {
                        extraText += "\n"
                    }
                }

                binding.extraTextView.text = extraText
            }
        }
    }
}
