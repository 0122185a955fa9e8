/*
 * Shows search results as product cards built from ProductAdapter.ProductData entries, each of
 * which gives a product and one of its variants. Binding copies both onto the holder, and
 * bindProduct fills the name, image and price from them. A tap reports the variant id, not the
 * list position.
 */
package app.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.databinding.ItemProductBinding
import app.util.formatIdr
import app.util.formatRupiah
import app.util.hide
import app.util.show
import app.util.strikeThrough
import burgerking.id.android.R
import burgerking.id.android.activities.orders.SearchProductActivity
import burgerking.id.android.adapters.ProductAdapter

class ProductSearchAdapter(
    val context: Context,
    private val productDatas: ArrayList<ProductAdapter.ProductData>,
    val onItemClick: (Int) -> Unit
): RecyclerView.Adapter<ProductSearchAdapter.ProductViewHolder>() {
    override fun getItemCount(): Int = this.productDatas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val productData = this.productDatas[position]
        holder.product = productData.getProduct()
        holder.variant = productData.getVariant()
        holder.bindProduct()
    }

    inner class ProductViewHolder(val binding: ItemProductBinding): RecyclerView.ViewHolder(binding.root) {
        lateinit var product: Product
        lateinit var variant: ProductVariant

        init {
            // Reads the variant at click time, so it is the one set by the latest bind.
            itemView.setOnClickListener { onItemClick(variant.id) }
        }

        fun bindProduct() {
            binding.productImage.setImageURI(this.product.thumbnail)
            // The placeholder is shown while the thumbnail URI loads.
            binding.productImage.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)

            val productNameWithoutMeal = this.product.getDisplayNameWithoutMeal()
            // Names containing a plus sign get 4dp of extra line spacing, and all others get 8dp.
            // The context must be a SearchProductActivity, or the cast throws.
            if (productNameWithoutMeal.contains("+")) {
                binding.productName.setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, (this@ProductSearchAdapter.context as SearchProductActivity).resources.displayMetrics), 1.0F
                )
            } else {
                binding.productName.setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, (this@ProductSearchAdapter.context as SearchProductActivity).resources.displayMetrics), 1.0F
                )
            }

            binding.productName.text = this.product.getDisplayNameWithoutMeal()
            // Strike-through is applied on every bind, while visibility decides whether the old
            // price appears.
            binding.initialProductPrice.strikeThrough()
            // A discounted price of 0.0 means there is no discount. For example, a price of 30000
            // with a discounted price of 25000 shows 25000 in red with 30000 struck through. With
            // 0.0, only 30000 shows, in brown.
            if (this.variant.discountedPrice != 0.0) {
                binding.initialProductPrice.show()
                binding.productPrice.setTextColor(ContextCompat.getColor(this@ProductSearchAdapter.context, R.color.bbqRed))
                binding.productPrice.text = formatRupiah(this.variant.discountedPrice)
                binding.initialProductPrice.text = formatIdr(this.variant.price)
                
            } else {
                binding.initialProductPrice.hide()
                binding.productPrice.setTextColor(ContextCompat.getColor(this@ProductSearchAdapter.context, R.color.bbqBrown))
                binding.productPrice.text = formatRupiah(this.variant.price)
            }
        }
    }
}
