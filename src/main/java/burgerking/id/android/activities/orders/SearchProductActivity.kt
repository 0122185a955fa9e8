/*
 * Lets the user search active product variants by product name and return the chosen one to the
 * calling screen. onCreate loads the active variants once, and each non-empty edit of the search
 * field runs searchProducts against that set. Matches are reduced to one entry per product, its
 * default variant. They are shown in a list, or an empty-state layout replaces the list when
 * nothing matches. Tapping an entry sets RESULT_OK with the variant id and finishes.
 */
package burgerking.id.android.activities.orders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ProductSearchAdapter
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.ids.ResourceIds
import app.util.AnalyticsTracker
import app.util.AppUtils
import burgerking.id.android.R
import burgerking.id.android.adapters.ProductAdapter
import io.realm.Case
import io.realm.RealmResults

class SearchProductActivity : AppCompatActivity() {

    /**
     * Loaded once in onCreate; every search narrows this result set with a further query instead
     * of reloading.
     */
    lateinit var variants: RealmResults<ProductVariant>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_product)

        findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.layoutManager = LinearLayoutManager(this)

        variants = ProductVariant.findAllActive()

        findCachedView<EditText>(ResourceIds.searchEditText)!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Only non-empty text triggers a search, so the empty-query branch of searchProducts
            // is not reached from typing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.isNotEmpty()){
                        searchProducts("$s")
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    fun searchProducts(query: String){
        if(query == ""){
            findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.visibility = View.GONE
            findCachedView<LinearLayout>(ResourceIds.emptyLayout)!!.visibility = View.VISIBLE
        }else{
            // Keeps variants whose groups.isActive link matches true and whose product name
            // contains the query regardless of case, so "whop" matches "Whopper".
            val variantResults = variants.where()
                .equalTo("groups.isActive", true)
                .contains("product.name", query, Case.INSENSITIVE)
                .findAll()

            val products = mutableSetOf<Product>()
            val searchResult = arrayListOf<ProductAdapter.ProductData>()

            // A product is listed once, and only through its default variant. If variants A (the
            // default) and B of one product both match, B is skipped and A is added; the set stops
            // a repeat match from adding the product twice.
            for (variant in variantResults) {
                if (products.contains(variant.product) || variant.product!!.defaultVariant != variant.id){
                    continue
                }

                searchResult.add(ProductAdapter.ProductData(variant.product!!, variant))
                products.add(variant.product!!)
            }

            // When nothing matches, the list is swapped for the empty layout; the previous adapter
            // stays attached but hidden.
            if(searchResult.size == 0){
                findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.visibility = View.GONE
                findCachedView<LinearLayout>(ResourceIds.emptyLayout)!!.visibility = View.VISIBLE
            }else{
                findCachedView<LinearLayout>(ResourceIds.emptyLayout)!!.visibility = View.GONE
                findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.visibility = View.VISIBLE
                findCachedView<RecyclerView>(ResourceIds.recyclerView)!!.adapter =
                    ProductSearchAdapter(this, searchResult) {
                        // The click argument is returned as variantID with a fixed group name, so
                        // the caller receives the pick as coming from search.
                        val intent = Intent()
                        intent.putExtra("variantID", it)
                        intent.putExtra("groupName", "Search Product")
                        setResult(Activity.RESULT_OK, intent)
                        this@SearchProductActivity.finish()
                    }
                // Only searches with at least one result are sent to analytics, together with the
                // result count.
                AnalyticsTracker.searchProductEvent(this, query, searchResult.size)
            }
        }
    }

    fun cancelOnClick(view: View){

        finish()

    }

    /**
     * Clearing the field fires onTextChanged with empty text, which runs no search, so the list
     * keeps its last results.
     */
    fun closeOnClick(view: View){
        findCachedView<EditText>(ResourceIds.searchEditText)!!.setText("")
        AppUtils.hideKeyboard(findCachedView<EditText>(ResourceIds.searchEditText)!!)
    }

    // Caches view lookups by id
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Found views are kept in viewCache for reuse; a null lookup is not stored and is retried on
     * the next call.
     */
    private fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById<T>(id) } as? T
    }
}
