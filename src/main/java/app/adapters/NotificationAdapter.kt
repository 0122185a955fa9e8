/*
 * Lists inbox messages in a RecyclerView in the order given by InboxMessage.findAllSortedByCreated
 * and opens a message's detail screen when its row is tapped. Each bind writes the message uuid
 * into the view holder, and the holder's click listener reads it back, so a reused row always
 * opens the message it currently shows.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.InboxMessage
import app.util.DateUtils
import burgerking.id.android.R
import burgerking.id.android.activities.notifications.NotificationDetailActivity
import io.realm.RealmResults

class NotificationAdapter(val context: Context) :
    RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * Queried once when the adapter is built; every bind reads its item from these results by
     * position.
     */
    private val notifications: RealmResults<InboxMessage> = InboxMessage.findAllSortedByCreated()

    override fun getItemCount(): Int = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val message = notifications[position]!!
        // Both branches set the icon and the badge visibility, because reused rows would otherwise
        // keep the previous message's read state.
        if (message.isRead) {
            holder.iconView.setImageResource(R.drawable.ic_notif_inbox_opened)
            holder.badgeView.visibility = View.GONE
        } else {
            holder.iconView.setImageResource(R.drawable.ic_notif_inbox)
            holder.badgeView.visibility = View.VISIBLE
        }
        holder.uuid = message.uuid
        holder.messageView.text = message.title
        holder.dateView.text =
            DateUtils.formatDate(message.created, "dd MMMM yyyy. HH:mm")
    }

    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        /**
         * Set in onBindViewHolder before the row can be tapped; the click passes it to the detail
         * screen as the "uuid" extra.
         */
        lateinit var uuid: String
        val messageView: TextView = view.findViewById(R.id.messageTextView)
        val badgeView: TextView = view.findViewById(R.id.notificationBadge)
        val dateView: TextView = view.findViewById(R.id.dateTextView)

        init {
            view.setOnClickListener { v -> openNotificationDetail(this@NotificationAdapter, this, v) }
        }

        private fun openNotificationDetail(
            adapter: NotificationAdapter,
            holder: NotificationViewHolder,
            view: View
        ) {
            val intent = Intent(
                adapter.context,
                NotificationDetailActivity::class.java
            )
            intent.putExtra("uuid", holder.uuid)
            adapter.context.startActivity(intent)
        }
    }
}
