/*
 * Lays out a product menu as rows of three kinds: category headers, item rows each holding a
 * nested two-column grid of product variants, and title rows. Row view types are Type ordinals.
 * setItems replaces the rows and rebuilds one ProductVariantAdapter per category id. Each bound
 * item row then looks up its nested adapter by category id. The adapter also implements
 * ProductSectionCallback, so a section-header helper can ask which positions are headers, find the
 * header for a content position, and bind a header view by position.
 */
package burgerking.id.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ProductVariantAdapter
import app.data.realm.Category
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.ids.ResourceIds
import burgerking.id.android.R
import burgerking.id.android.activities.ProductSectionsHolder
import burgerking.id.android.activities.orders.OrderHomeActivity

class ProductAdapter(private val context: Context):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProductSectionsHolder.ProductSectionCallback {

    /**
     * Maps a category id to its nested adapter. If two item groups share a category id, the later
     * one replaces the earlier.
     */
    private var adapterMap = HashMap<Int, ProductVariantAdapter>()

    private val layoutManager = GridLayoutManager(context, 2)
    private val items = ArrayList<ProductGroup>()

    /**
     * The ordinals 0..3 are the view types compared everywhere in this class, and here each
     * ordinal equals its value.
     */
    enum class Type(private val value: Int) {
        NULL(0),
        HEADER(1),
        ITEM(2),
        TITLE(3);
    }

    override fun isHeaderPosition(position: Int): Boolean = getItemViewType(position) == Type.HEADER.ordinal

    override fun getLayoutResource(headerPosition: Int): Int {
        // Gives the group layout for header positions and the product layout for every other
        // position.
        return if (getItemViewType(headerPosition) == Type.HEADER.ordinal) R.layout.item_group else R.layout.item_product
    }

    override fun bindHeader(header: View, headerPosition: Int) {
        // Building a new holder also sets the header's click listener. The position is passed
        // explicitly instead of coming from getAdapterPosition.
        ProductHeaderViewHolder(header).bind(headerPosition)
    }

    // Walks back to the nearest header at or before the given position, stopping at 0
    override fun findHeaderPosition(contentPosition: Int): Int {
        var pos = contentPosition
        // For example, with a header at 3 and non-headers at 4..6, content position 6 gives 3. If
        // no header comes before it, the result is 0 even when position 0 is not a header.
        while (!isHeaderPosition(pos) && pos - 1 >= 0) pos--
        return pos
    }

    override fun getItemCount(): Int = this.items.size

    override fun getItemViewType(position: Int): Int = items[position].getType()

    fun getContext(): Context = context

    /**
     * Copies the groups into this adapter's own list. Every ITEM group must have a non-null group
     * and productList, or the !! operators throw.
     */
    fun setItems(items: List<ProductGroup>) {
        this.items.clear()
        this.items.addAll(items)

        this.adapterMap = HashMap()
        for (group in items)
            if (group.getType() == Type.ITEM.ordinal) {
                this.adapterMap[group.getGroup()!!.getCategoryId()] =
                        ProductVariantAdapter(getContext(), group.getProductList()!!, group.getGroup()!!)
            }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (getItemViewType(position) == Type.HEADER.ordinal){
            (holder as ProductHeaderViewHolder).bind()
        } else if (getItemViewType(position) == Type.ITEM.ordinal){
            val itemViewHolder: ProductListViewHolder = holder as ProductListViewHolder
            // Nested scrolling and focus are turned off on the inner grid. Each bind gives it a
            // fresh two-column GridLayoutManager.
            itemViewHolder.getRecyclerView().isNestedScrollingEnabled = false
            itemViewHolder.getRecyclerView().isFocusable = false
            itemViewHolder.getRecyclerView().layoutManager = GridLayoutManager(getContext(), 2)
            // A category id with no entry in the map leaves the inner grid without an adapter.
            itemViewHolder.getRecyclerView().adapter = this.adapterMap[item.getGroup()!!.getCategoryId()]
        } else {
            val titleViewHolder: TitleViewHolder = holder as TitleViewHolder
            // Every title row shows the same fixed text.
            titleViewHolder.getTitleView().setText("Menu Selection")
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 inflates a header and 2 an item row. Any other value, including NULL (0) and
        // TITLE (3), inflates a title row.
        return when (viewType) {
            Type.HEADER.ordinal -> ProductHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group, viewGroup, false))
            Type.ITEM.ordinal -> ProductListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_product, viewGroup, false))
            else -> TitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.title_menu, viewGroup, false))
        }
    }

    inner class ProductListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var recyclerView: RecyclerView = itemView.findViewById(ResourceIds.recyclerView)

        fun getRecyclerView(): RecyclerView = recyclerView
    }

    inner class ProductHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private var nameView: TextView = view.findViewById(ResourceIds.nameTextView)
        private var categoryId: Int = 0

        init {
            // Tapping a header asks the activity to show group selection. The context must be an
            // OrderHomeActivity, or the cast throws.
            view.setOnClickListener { (context as OrderHomeActivity).showGroupSelection() }
        }

        @JvmOverloads
        fun bind(position: Int = getAdapterPosition()) {

            // Title rows are skipped. A header whose group is null keeps its previous name text.
            if (items[position].getType() == Type.TITLE.ordinal) return

            val group = items[position].getGroup()

            if (group != null) {
                categoryId = group.getCategoryId()
                nameView.text = group.getCategoryName()
            }

        }
    }

    /**
     * Two ProductData objects are equal when both their product and their variant are equal, and
     * hashCode combines the same two fields.
     */
    class ProductData(
            private val product: Product,
            private val variant: ProductVariant
    ) {

        fun getProduct(): Product = product

        fun getVariant(): ProductVariant = variant

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProductData) return false

            if (product != other.product) return false
            if (variant != other.variant) return false

            return true
        }

        override fun hashCode(): Int {
            var result = product.hashCode()
            result = 31 * result + variant.hashCode()
            return result
        }

        override fun toString(): String {
            return "ProductData(product=$product, variant=$variant)"
        }

    }

    /**
     * Holds one list row: its category, its products and its Type ordinal. group and productList
     * may be null for rows that are not items.
     */
    class ProductGroup(
            private val group: Category?,
            private val productList: ArrayList<ProductData>?,
            private val type: Int
    ) {

        fun getGroup(): Category? = group

        fun getProductList(): ArrayList<ProductData>? = productList

        fun getType(): Int = type

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProductGroup) return false

            if (group != other.group) return false
            if (productList != other.productList) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            // Null fields count as 0, which keeps hashCode consistent with the null-aware equals.
            var result = group?.hashCode() ?: 0
            result = 31 * result + (productList?.hashCode() ?: 0)
            result = 31 * result + type
            return result
        }

        override fun toString(): String {
            return "Item(group=$group, productList=$productList, type=$type)"
        }

    }

    inner class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var titleView: TextView = itemView.findViewById(ResourceIds.nameTextView)

        fun getTitleView(): TextView = titleView
    }

}
