/*
 * Shows reward groups as selectable filter cards in a ListAdapter diffed by DiffCallback. A tap
 * stores the group id as the selection, rebinds every row so only the card with that id is painted
 * brown with white text, and then reports the id to the listener. Rows also get margins based on
 * position: 16dp on the outer side of the first and last cards and 4dp between cards.
 */
package app.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.RewardGroup
import app.databinding.ItemRewardGroupFilterBinding
import app.util.dpToPx
import burgerking.id.android.R

class RewardGroupAdapter(
    val onClickListener: (Int) -> Unit
) : ListAdapter<RewardGroup, RewardGroupAdapter.RewardGroupViewHolder>(DiffCallback) {
    /**
     * Starts at 0, so before any tap only a group whose id is 0 is highlighted.
     */
    private var selectedId: Int = 0

    @SuppressLint("NotifyDataSetChanged")
    private fun updateSelection(selectedId: Int) {
        this.selectedId = selectedId
        // A full refresh is used because both the newly selected card and the previously selected
        // card must change colours.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RewardGroupViewHolder {
        return RewardGroupViewHolder(
            ItemRewardGroupFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RewardGroupViewHolder, position: Int) {
        // Skips binding when the item at this position is null.
        val rewardGroup = getItem(position) ?: return
        holder.bind(rewardGroup, position)
    }

    inner class RewardGroupViewHolder(
        private val binding: ItemRewardGroupFilterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private lateinit var rewardGroup: RewardGroup

        init {
            binding.root.setOnClickListener {
                // The selection is updated before the listener runs, so selectedId already holds
                // the new id when the listener is called.
                updateSelection(rewardGroup.id)
                onClickListener.invoke(rewardGroup.id)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(rewardGroup: RewardGroup, position: Int) {
            this.rewardGroup = rewardGroup
            binding.groupNameTextView.text = rewardGroup.name

            if (rewardGroup.id == selectedId) {
                binding.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.brown
                    )
                )
                binding.groupNameTextView.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.white
                    )
                )
            } else {
                binding.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.white
                    )
                )
                binding.groupNameTextView.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.brown
                    )
                )
            }

            val layoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
            // Cases are checked in order, so in a one-item list the single card matches 0 and gets
            // 16dp left and 4dp right. In a list of five, position 4 gets 4dp left and 16dp right.
            when (position) {
                0 -> {
                    layoutParams.setMargins(
                        dpToPx(16),
                        dpToPx(0),
                        dpToPx(4),
                        dpToPx(0)
                    )
                }

                currentList.lastIndex -> {
                    layoutParams.setMargins(
                        dpToPx(4),
                        dpToPx(0),
                        dpToPx(16),
                        dpToPx(0)
                    )
                }

                else -> {
                    layoutParams.setMargins(
                        dpToPx(4),
                        dpToPx(0),
                        dpToPx(4),
                        dpToPx(0)
                    )
                }
            }

            // Reassigning the params makes the view apply the changed margins.
            binding.root.layoutParams = layoutParams
        }
    }

    /**
     * Contents count as equal while id and name match, so a renamed group is rebound.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<RewardGroup>() {
        override fun areItemsTheSame(oldItem: RewardGroup, newItem: RewardGroup): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: RewardGroup, newItem: RewardGroup): Boolean =
            oldItem.id == newItem.id && oldItem.name == newItem.name
    }
}
