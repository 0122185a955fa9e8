/*
 * Lists outlets with their distance from the user. onCreateViewHolder inflates store_item, and
 * onBindViewHolder fills in the name and the distance in kilometres and stores the outlet's id on
 * the holder. A tap on the row starts OutletDetailActivity with that id in the "id" extra. Rows
 * are read by position from the list passed in, so the caller owns the list's order and contents.
 */
package adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.format
import burgerking.id.android.R
import burgerking.id.android.activities.outlets.OutletDetailActivity
import burgerking.id.android.models.Store

/**
 * The outlets nearest to the user, each with its distance; a row opens OutletDetailActivity.
 */
class NearestOutletAdapter(
    private val activity: Activity,
    private val outlets: ArrayList<OutletDistance>
) : RecyclerView.Adapter<NearestOutletAdapter.NearestOutletViewHolder>() {

    /**
     * distance is in metres, as Location.distanceTo returns it.
     */
    data class OutletDistance(val store: Store, val distance: Float)

    override fun getItemCount(): Int = outlets.size

    override fun onBindViewHolder(holder: NearestOutletViewHolder, position: Int) {
        val outlet = outlets[position]
        holder.outletId = outlet.store.getId()
        holder.nameView.text = outlet.store.getName()
        // Metres are divided by 1000 and shown with two decimals. For example, 1534 m becomes
        // 1.534, which "%.2f" renders as 1.53 km.
        holder.distanceView.text = "${(outlet.distance / 1000).format("%.2f")} km"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearestOutletViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false)
        return NearestOutletViewHolder(view)
    }

    inner class NearestOutletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener reads outletId when the row is tapped, not when the listener is set, so
            // it sends the id from the latest bind. Before the first bind that id is 0.
            itemView.setOnClickListener {
                activity.startActivity(Intent(activity, OutletDetailActivity::class.java)
                        .putExtra("id", outletId))
            }
        }

        var outletId: Int = 0
        var nameView: TextView = itemView.findViewById(ResourceIds.outletName)
        var distanceView: TextView = itemView.findViewById(ResourceIds.infoTextView)
    }
}
