/*
 * Lists the active menu for the current order as a sectioned product list, and opens product
 * details, search and the cart from it. The companion's startOrder decides whether the store
 * inventory must be synced before the screen opens. Each onResume rebuilds the layout manager,
 * adapter, rows and headerPositions from Realm, so a group scroll asked for by the intent can then
 * be resolved. The scroll position saved in onPause is restored last. Pull to refresh syncs the
 * catalog again and rebuilds the rows on success.
 */
package burgerking.id.android.activities.orders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Category
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.databinding.OrderHomeBinding
import androidx.core.os.bundleOf
import app.util.AppConstants
import app.util.CartStore
import app.util.BaseApiRequest
import app.util.OrderPreferences
import app.util.AppUtils
import app.util.dismissDialog
import app.util.hide
import app.util.show
import app.util.showDialog
import burgerking.id.android.activities.ProductSectionsHolder
import burgerking.id.android.adapters.ProductAdapter
import burgerking.id.android.dialogs.GroupSelectionDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort

class OrderHomeActivity : AppCompatActivity() {

    private lateinit var binding: OrderHomeBinding

    private lateinit var uniqueProducts: MutableSet<Product>
    private lateinit var groups: RealmList<Category>

    private lateinit var items: ArrayList<ProductAdapter.ProductGroup>
    private lateinit var productAdapter: ProductAdapter

    private lateinit var headerPositions: HashMap<Int, Int>
    private lateinit var linearLayoutManager: LinearLayoutManager

    private var scrollState: Parcelable? = null

    private val groupViewType = 1
    private val productViewType = 2
    private val headerViewType = 3

    companion object {

        /**
         * With skipChecks the screen opens at once. Otherwise a sync runs only when a changed
         * order context or an expired cart calls for it, and `||` skips isCartExpired when
         * changeOrderContext already returns true. A dialog shows during the sync, and the screen
         * opens only on success.
         */
        fun startOrder(context: Context, orderType: Order.Type, bundle: Bundle = bundleOf(), storeCode: String = "reference", skipChecks: Boolean = false) {
            if (skipChecks) return launch(context, bundle)

            val requiresSync = OrderPreferences.changeOrderContext(context, orderType, storeCode) || OrderPreferences.isCartExpired(context)
            if (!requiresSync) return launch(context, bundle)

            context.showDialog()

            OrderPreferences.syncInventoryForStore(context, orderType, storeCode, object : OrderPreferences.OrderSyncCallback {
                override fun onError(error: ANError?) {
                    try { context.dismissDialog(); BaseApiRequest.handleError(context, error!!) } catch (e: IllegalStateException) {}
                }
                override fun onSuccess() {
                    // If dismissing the dialog throws IllegalStateException, the launch after it
                    // is skipped and the exception is swallowed.
                    try { context.dismissDialog(); launch(context, bundle) } catch (e: IllegalStateException) {}
                }
            })
        }

        private fun launch(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, OrderHomeActivity::class.java).putExtras(bundle))
        }
    }

    fun backOnClick(view: View) { finish() }

    fun searchIconOnClick(view: View) {
        // `AppConstants.searchRequestCode` is used here as the request code, and `onActivityResult`
        // matches the same value, so the two must stay equal.
        startActivityForResult(Intent(this, SearchProductActivity::class.java), AppConstants.searchRequestCode)
    }

    fun cartOnClick(view: View) {
        startActivity(Intent(this, CartConfirmationActivity::class.java))
    }

    fun stickyLayoutOnClick(view: View) { showGroupSelection() }

    fun showGroupSelection() {
        val dialog = GroupSelectionDialog.newInstance(groups, object : GroupSelectionDialog.GroupSelectionListener {
            // The dialog's value is looked up in headerPositions, which maps a category id to the
            // adapter index of its group row; `!!` throws when there is no entry.
            override fun onGroupSelected(position: Int) { scrollToGroup(headerPositions[position]!!) }
        })

        dialog.show(supportFragmentManager, dialog.tag)
    }

    fun scrollToGroup(position: Int) {
        linearLayoutManager.startSmoothScroll(object : LinearSmoothScroller(this) {
            // SNAP_TO_START ends the scroll with the target row at the top of the list.
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }.apply { targetPosition = position })
    }

    private fun updateCartBar() {
        val total = CartStore.totalQuantity

        if (total != 0) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.totalItems.text = "Cart (${CartStore.totalQuantity})"
            binding.grandTotal.text = "Rp. ${AppUtils.formatWholeAmount(CartStore.totalPrice)}"

            binding.totalCartTextView.show()
            binding.totalCartTextView.text = CartStore.totalQuantity.toString()
        } else {
            binding.totalCartTextView.hide()
            binding.bottomLayout.hide()
        }
    }

    private fun setupFromIntent() {
        // A voucher's product comes by its code through the store picker, found in the synced menu.
        val variantId = intent.getIntExtra("variantID", intent.getStringExtra("variantCode")?.let { ProductVariant.findByCode(it)?.id } ?: 0)
        if (variantId != 0) {
            // Both extras are removed so that the next onResume does not open the details screen
            // again.
            intent.removeExtra("variantID")
            intent.removeExtra("variantCode")
            startActivity(Intent(this, ProductDetailsActivity::class.java).apply {
                putExtra("variantID", variantId)
                putExtra("groupName", intent.getStringExtra("groupName"))
            })
        }

        // A fresh layout manager and adapter are made on every resume, so buildItems always fills
        // a new adapter.
        linearLayoutManager = LinearLayoutManager(this)
        setupRecyclerView()
        buildItems()
    }

    private fun setupRecyclerView() {
        productAdapter = ProductAdapter(this)
        binding.recyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = productAdapter
            // This runs on each resume, so old decorations are removed first; otherwise one more
            // ProductSectionsHolder would be added each time.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            addItemDecoration(ProductSectionsHolder(productAdapter))
            setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    recyclerView.computeVerticalScrollOffset().also {
                        // The title appears once the vertical scroll offset passes 125 and hides
                        // again below that.
                        if (it > 125) binding.titleTextView.show()
                        else binding.titleTextView.hide()
                    }
                }
            })
        }
    }

    /**
     * Row layout: index 0 is a single header row, then each active category with at least one
     * active variant adds a group row followed by one products row. For example, with stocked
     * categories A and B, A's group row is at 1 and its products at 2, B's group row at 3, so
     * headerPositions holds A→1 and B→3. Categories without active variants get no rows and no
     * entry in groups.
     */
    private fun buildItems() {
        items = ArrayList()
        headerPositions = HashMap()
        uniqueProducts = mutableSetOf()
        groups = RealmList()

        val categories = Realm.getDefaultInstance().where(Category::class.java)
            .equalTo("isActive", true)
            .sort("position", Sort.ASCENDING).findAll()

        items.add(ProductAdapter.ProductGroup(null, null, this.headerViewType))

        categories.forEach { category ->
            val variants = Realm.getDefaultInstance().where(ProductVariant::class.java)
                .equalTo("groups.id", category.getCategoryId())
                .equalTo("isActive", true)
                .findAll()
                .sort("product.position", Sort.ASCENDING)

            if (variants.size != 0) {
                groups.add(category)

                items.add(ProductAdapter.ProductGroup(category, null, this.groupViewType))
                headerPositions[category.getCategoryId()] = items.size - 1

                val products = ArrayList<ProductAdapter.ProductData>()

                // Each product is listed once, through its default variant
                variants.forEach { variant ->
                    val product = variant.product!!
                    // uniqueProducts spans all categories, so a product in two categories shows
                    // only under the first by position. Variants other than the product's default
                    // are skipped, so a product whose default variant is inactive is never listed.
                    if (!uniqueProducts.contains(variant.product) &&
                        product.defaultVariant == variant.id) {
                        products.add(ProductAdapter.ProductData(product, variant))
                        uniqueProducts.add(product)
                    }
                }

                items.add(ProductAdapter.ProductGroup(category, products, this.productViewType))
            }
        }

        productAdapter.setItems(items)
    }

    private fun syncCatalog() {
        // The sync uses the store code and order type already saved in OrderPreferences.
        val code = OrderPreferences.getStoreCode(this)
        val type = OrderPreferences.getOrderType(this)

        OrderPreferences.syncInventoryForStore(this, type, code, object : OrderPreferences.OrderSyncCallback {
            override fun onError(error: ANError?) {
                try { binding.swipeRefreshLayout.isRefreshing = false; BaseApiRequest.handleError(this@OrderHomeActivity, error!!) } catch (e: IllegalStateException) {}
            }
            override fun onSuccess() {
                // On success the rows are rebuilt from the freshly synced Realm data; the spinner
                // stops either way.
                try { binding.swipeRefreshLayout.isRefreshing = false; buildItems() } catch (e: IllegalStateException) {}
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefreshLayout.setOnRefreshListener { syncCatalog() }
    }

    override fun onResume() {
        super.onResume()
        setupFromIntent()
        updateCartBar()

        // This must follow setupFromIntent, which refills headerPositions; an id without an entry
        // falls back to position 0, the header row at the top.
        val groupId = intent.getIntExtra("groupId", 0)
        if (groupId != 0) {
            val position = headerPositions[groupId] ?: 0
            scrollToGroup(position)
            intent.removeExtra("groupId")
        }
        // scrollState is null on the first resume; later it holds the state saved in onPause,
        // applied after the rows are rebuilt.
        binding.recyclerView.layoutManager?.onRestoreInstanceState(scrollState)
    }

    override fun onPause() {
        super.onPause()
        scrollState = binding.recyclerView.layoutManager?.onSaveInstanceState()
    }

    override fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the search screen opens product details, passing on the
        // chosen variant id and group name.
        if (resultCode != RESULT_OK) return

        if (requestCode == AppConstants.searchRequestCode) {
            val variantId = data?.getIntExtra("variantID", 0)
            startActivity(Intent(this, ProductDetailsActivity::class.java).apply {
                putExtra("variantID", variantId)
                putExtra("groupName", data?.getStringExtra("groupName"))
            })
        }
    }
}
