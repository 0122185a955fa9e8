/*
 * Lists store search results by area, each with a count of the outlets that match the keyword, and
 * opens the outlet list for that store and keyword when a row is tapped. The keyword given at
 * construction is used both for counting in onBindViewHolder and for the click. Each holder keeps
 * its bound store for the listener to read at tap time.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import burgerking.id.android.R
import burgerking.id.android.activities.outlets.OutletListActivity
import burgerking.id.android.models.Store
import io.realm.RealmResults

class OutletSearchAdapter(
    private val context: Context,
    private val stores: RealmResults<Store>,
    private val keyword: String = ""
) : RecyclerView.Adapter<OutletSearchAdapter.OutletSearchViewHolder>() {

    override fun getItemCount(): Int = stores.size

    override fun onBindViewHolder(holder: OutletSearchViewHolder, position: Int) {
        val store = stores[position]!!
        holder.store = store
        holder.nameView.text = store.getArea()

        // The count is recomputed on every bind; 1 or 0 matches use the singular, so zero reads 0
        // Outlet and two read 2 Outlets.
        val currentStores = store.findStoresByKeyword(keyword)
        if (currentStores.size > 1) {
            holder.infoView.text = "${currentStores.size} Outlets"
        } else {
            holder.infoView.text = "${currentStores.size} Outlet"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutletSearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false)
        return OutletSearchViewHolder(view)
    }

    inner class OutletSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onItemClick(this@OutletSearchAdapter, this@OutletSearchViewHolder, it)
            }
        }

        private fun onItemClick(adapter: OutletSearchAdapter, holder: OutletSearchViewHolder, it: View?) {
            // store is lateinit, so a tap before the first bind throws.
            OutletListActivity.start(adapter.context, holder.store, adapter.keyword)
        }

        var nameView: TextView = itemView.findViewById(ResourceIds.outletName)
        var infoView: TextView = itemView.findViewById(ResourceIds.infoTextView)

        lateinit var store: Store
    }
}
