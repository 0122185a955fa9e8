/*
 * Lists rewards from live RealmResults with an image and the stamps needed to redeem, and opens
 * RewardDetailActivity for the tapped row. The holder keeps only the reward id, which the click
 * handler passes as the "id" extra.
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
import app.util.AppUtils
import burgerking.id.android.R
import burgerking.id.android.activities.rewards.RewardDetailActivity
import burgerking.id.android.models.Reward
import com.facebook.drawee.view.SimpleDraweeView
import io.realm.RealmResults

class RewardAdapter(val context: Context, private val rewards: RealmResults<Reward>): RecyclerView.Adapter<RewardAdapter.RewardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder = RewardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_reward, parent, false))

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        val reward = rewards[position]
        // The `!!` requires a non-null reward at every position. Its id replaces the previous
        // row's id, so a recycled holder opens the right detail.
        holder.rewardId = reward!!.id
        holder.pointTextView.text = AppUtils.formatIntegerAmount(reward.stampsToRedeem)
        holder.image.setImageURI(reward.landscapeUrl)
        holder.image.hierarchy.setPlaceholderImage(R.drawable.reward_place_holder)
    }

    override fun getItemCount(): Int = rewards.size

    inner class RewardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<SimpleDraweeView>(ResourceIds.image)
        val pointTextView = itemView.findViewById<TextView>(ResourceIds.pointTextView)
        /**
         * Stays 0 until the first bind, and the click handler reads whatever value it holds at tap
         * time.
         */
        var rewardId = 0

        init {
            itemView.setOnClickListener {
                // Started from the adapter's context, so that context is the one that must be able
                // to launch the activity.
                val rewardDetailIntent = Intent(context, RewardDetailActivity::class.java)
                rewardDetailIntent.putExtra("id", rewardId)
                context.startActivity(rewardDetailIntent)
            }
        }
    }
}
