/*
 * Shows a tappable list of stores by name and opens a store's detail screen when its row is
 * tapped. onBindViewHolder stores the store's id in the holder. The click listener, set once in
 * init, reads that id at tap time to build the intent, so a recycled row opens the store it
 * currently shows.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import burgerking.id.android.R
import burgerking.id.android.activities.outlets.OutletDetailActivity
import burgerking.id.android.models.Store
import io.realm.RealmResults

class OutletAdapter(
    private val context: Context,
    private val outlets: RealmResults<Store>
) : RecyclerView.Adapter<OutletAdapter.OutletViewHolder>() {

    override fun getItemCount(): Int = outlets.size

    override fun onBindViewHolder(holder: OutletViewHolder, position: Int) {
        val outlet = outlets[position]!!
        holder.outletId = outlet.getId()
        holder.nameView.text = outlet.getName()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutletViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false)
        return OutletViewHolder(view)
    }

    inner class OutletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onItemClick(this@OutletAdapter, this@OutletViewHolder, it)
            }
        }

        private fun onItemClick(adapter: OutletAdapter, holder: OutletViewHolder, view: View) {
            val intent = Intent(adapter.context, OutletDetailActivity::class.java)
            // The detail screen receives the id under the key "id"; before the first bind the
            // holder's id is still 0.
            intent.putExtra("id", holder.outletId)
            adapter.context.startActivity(intent)
        }

        var outletId: Int = 0
        var nameView: TextView = itemView.findViewById(ResourceIds.outletName)
    }
}
