/*
 * Shows reward coupons in a ListAdapter, which diffs each submitted list with DiffCallback. Each
 * holder binds the reward's landscape image URL and end date and keeps only the reward id. A tap
 * opens MonthlyVoucherActivity with that id, so the click sends whatever reward was bound last.
 */
package app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemCouponBinding
import app.util.DateUtils
import burgerking.id.android.activities.vouchers.MonthlyVoucherActivity
import burgerking.id.android.models.Reward

/**
 * Shows this month's reward coupons; tapping a row opens MonthlyVoucherActivity with the reward's
 * id in the "id" extra.
 */
class MonthlyVoucherAdapter : ListAdapter<Reward, MonthlyVoucherAdapter.MonthlyVoucherViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthlyVoucherViewHolder =
        MonthlyVoucherViewHolder(ItemCouponBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MonthlyVoucherViewHolder, position: Int) {
        // A null item returns early, so the holder keeps showing whatever it was last bound to,
        // including its rewardId.
        val reward = getItem(position) ?: return
        holder.bind(reward)
    }

    inner class MonthlyVoucherViewHolder(private val binding: ItemCouponBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Read at click time, so it is refreshed on every bind as holders are recycled.
         */
        var rewardId = 0

        init {
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, MonthlyVoucherActivity::class.java)
                intent.putExtra("id", rewardId)
                itemView.context.startActivity(intent)
            }
        }

        fun bind(reward: Reward) {
            rewardId = reward.id
            binding.couponImage.setImageURI(reward.landscapeUrl)
            binding.validUntilTextView.text = DateUtils.formatDate(reward.endDate, "dd MMM yyyy")
        }
    }

    /**
     * The companion object is itself the ItemCallback passed to the ListAdapter constructor above.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<Reward>() {
        override fun areItemsTheSame(oldItem: Reward, newItem: Reward): Boolean = oldItem.id == newItem.id

        /**
         * Contents count as equal whenever the ids match. A reward submitted again under the same
         * id is therefore not bound again.
         */
        override fun areContentsTheSame(oldItem: Reward, newItem: Reward): Boolean = oldItem.id == newItem.id
    }
}
