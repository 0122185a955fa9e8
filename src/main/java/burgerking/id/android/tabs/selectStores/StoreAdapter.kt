/*
 * Renders one row per store with its distance from the location set by the activity, and greys out
 * and blocks the rows that cannot be picked. bind works out the distance and whether the row is
 * disabled. applyState styles the row to match, and the click listener passes the store to onClick
 * only for enabled rows. The diff callback treats stores with the same id as one item, and as
 * changed when the name, address or coordinates differ.
 */
package burgerking.id.android.tabs.selectStores

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import burgerking.id.android.R
import burgerking.id.android.models.Store
import app.databinding.ItemSelectStoreBinding
import app.util.UserSessionHelper
import app.util.format

class StoreAdapter(
    val onClick: (Store) -> Unit
) : ListAdapter<Store, StoreAdapter.StoreViewHolder>(StoreAdapter.StoreDiffCallback) {
    /**
     * Read only when a row is bound, so rows already on screen keep their old distance until they
     * are bound again.
     */
    var location: Location? = null

    inner class StoreViewHolder(
        private val binding: ItemSelectStoreBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(store: Store) {
            // A distance of -1 means unknown: the row shows "- Km" and is disabled.
            val distance = store.distanceFrom(location)
            if (distance == -1F) {
                binding.storeDistanceTextView.text = "- Km"
            } else {
                // The distance is in meters and is shown in kilometers, e.g. 2340 becomes "2.34
                // Km".
                binding.storeDistanceTextView.text = "${(distance / 1000).format("%.2f")} Km"
            }

            binding.storeNameTextView.text = store.getName()
            binding.addressTextView.text = store.getAddress()

            // A row is enabled only when its distance is known and within the session radius in
            // meters, e.g. radius 3000 enables a store 2500 m away and disables one 3200 m away.
            val disabled = if (distance != -1F) {
                val availabilityRadius = UserSessionHelper.getStoreRadius(binding.root.context)
                distance > availabilityRadius
            } else {
                true
            }

            applyState(!disabled)

            // A new listener is set on every bind, so a recycled view never keeps an earlier store
            // or disabled flag.
            binding.root.setOnClickListener {
                if (disabled) return@setOnClickListener
                onClick(store)
            }
        }

        /**
         * Both branches set the icon and every text color, so a recycled row fully takes on the
         * new state.
         */
        fun applyState(enabled: Boolean) {
            binding.arrowIcon.isEnabled = enabled
            if (enabled) {
                binding.iconView.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_store))
                binding.storeDistanceTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.grey3))
                binding.storeNameTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.softBrown))
                binding.addressTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.grey3))
            } else {
                binding.iconView.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_store_grey))
                binding.storeDistanceTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.grayscale))
                binding.storeNameTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.grayscale))
                binding.addressTextView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.grayscale))
            }
        }
    }

    /**
     * The companion object is itself the item callback that is passed to ListAdapter.
     */
    companion object StoreDiffCallback : DiffUtil.ItemCallback<Store>() {
        override fun areItemsTheSame(oldItem: Store, newItem: Store): Boolean {
            return oldItem.getId() == newItem.getId()
        }

        /**
         * Distance is not compared, so a new location alone does not mark an unchanged store as
         * changed.
         */
        override fun areContentsTheSame(oldItem: Store, newItem: Store): Boolean {
            return oldItem.getName() == newItem.getName() && oldItem.getAddress() == newItem.getAddress() &&
                oldItem.getLatitude() == newItem.getLatitude() && oldItem.getLongitude() == newItem.getLongitude()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val binding = ItemSelectStoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StoreViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        // A null item leaves the holder without a new bind.
        holder.bind(getItem(position) ?: return)
    }
}
