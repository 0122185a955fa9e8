/*
 * Shows products as grid cells, one per ProductAdapter.ProductData, priced by their variant, and
 * opens ProductDetailsActivity on tap. onBindViewHolder copies the product and variant into the
 * holder, then calls bind(). The holder's click listener passes the holder to onItemClick, which
 * reads those same fields, works out a variant id, and sends it with the category name as intent
 * extras. The price display depends on whether a discounted price is set.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Category
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.databinding.ItemProductGridBinding
import app.util.formatIdr
import app.util.formatRupiah
import app.util.hide
import app.util.show
import app.util.strikeThrough
import burgerking.id.android.R
import burgerking.id.android.activities.orders.ProductDetailsActivity
import burgerking.id.android.adapters.ProductAdapter
import io.realm.Realm

class ProductVariantAdapter(
        val context: Context,
        private val productDatas: ArrayList<ProductAdapter.ProductData>,
        val group: Category
) : RecyclerView.Adapter<ProductVariantAdapter.ProductViewHolder>() {

    override fun getItemCount(): Int {
        return productDatas.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val productData = productDatas[position]
        holder.product = productData.getProduct()
        holder.variant = productData.getVariant()

        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductVariantAdapter.ProductViewHolder {
        val binding = ItemProductGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProductViewHolder(binding)
    }

    private fun onItemClick(holder: ProductViewHolder, adapter: ProductVariantAdapter, view: View) {
        // A variant id of 0 falls back to the first stored variant of the product
        val variantId = when (holder.variant.id) {
            // A Realm instance is opened just for this lookup, and use closes it even if the query
            // throws. It takes the first ProductVariant whose product.id matches; the !! throws if
            // none is stored. For example, variant id 0 on product 12 resolves to the id of the
            // first stored variant of product 12.
            0 -> Realm.getDefaultInstance().use {
                it.where(ProductVariant::class.java)
                    .equalTo("product.id", holder.product.id)
                    .findFirst()!!
                    .id
            }
            else -> holder.variant.id
        }
        // Every cell sends the same group name, since the adapter holds one Category for all
        // items.
        val intent = Intent(adapter.context, ProductDetailsActivity::class.java).apply {
            putExtra("variantID", variantId)
            putExtra("groupName", adapter.group.name)
        }
        adapter.context.startActivity(intent)
    }

    inner class ProductViewHolder(private val binding: ItemProductGridBinding) :
            RecyclerView.ViewHolder(binding.root) {
        /**
         * Both fields are lateinit. They are assigned in onBindViewHolder before bind() and read
         * again when the cell is clicked.
         */
        lateinit var product: Product
        lateinit var variant: ProductVariant

        init {
            itemView.setOnClickListener { onItemClick(this, this@ProductVariantAdapter, it) }
        }

        fun bind() {
            binding.productImage.setImageURI(product.thumbnail)
            binding.productImage.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
            binding.productName.text = product.getDisplayNameWithoutMeal()
            // Strike-through is applied on every bind, even when the original price stays hidden,
            // so the view is already styled whenever it is shown.
            binding.initialProductPrice.strikeThrough()

            // A discounted price of exactly 0.0 means no discount, so only the regular price
            // shows, in brown. Otherwise the discounted price shows in red beside the
            // struck-through original. For example, price 35000 with discount 30000 shows
            // formatRupiah(30000) and formatIdr(35000).
            if (variant.discountedPrice != 0.0) {
                binding.initialProductPrice.show()
                binding.productPrice.setTextColor(ContextCompat.getColor(context, R.color.bbqRed))
                binding.productPrice.text = formatRupiah(variant.discountedPrice)
                binding.initialProductPrice.text = formatIdr(variant.price)

            } else {
                binding.initialProductPrice.hide()
                binding.productPrice.setTextColor(ContextCompat.getColor(context, R.color.bbqBrown))
                binding.productPrice.text = formatRupiah(variant.price)
            }
        }
    }
}
