/*
 * Shows stamp activities from a Realm query result, one row each. onBindViewHolder reads every
 * field by position from the RealmResults passed in, and getItemCount reports its size. Each
 * holder looks up its four text views once, when it is created.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.DateUtils
import burgerking.id.android.R
import burgerking.id.android.models.StampsActivity
import io.realm.RealmResults

/**
 * One row per stamp activity: its name, store, date and stamps.
 */
class ActivityAdapter(val context: Context, private val activities: RealmResults<StampsActivity>) :
    RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder =
        ActivityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_activity, parent, false))

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        // The !! makes a null element at this position throw a NullPointerException here instead
        // of binding an empty row.
        val activity = activities[position]!!
        holder.nameTextView.text = activity.name
        holder.storeTextView.text = activity.storeDisplayName
        // The pattern gives a two-digit day, the full month name and a four-digit year. These are
        // followed by a full stop and then the time as 24-hour hours and minutes.
        holder.dateTextView.text = DateUtils.formatDate(activity.createdDate, "dd MMMM yyyy. HH:mm")
        holder.stampsTextView.text = activity.stamps.toString()
    }

    override fun getItemCount(): Int = activities.size

    inner class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: TextView = view.findViewById(ResourceIds.nameTextView)
        /**
         * The store's display name is shown in the view whose id is addressTextView. The stamp
         * count goes into pointTextView, as bound above.
         */
        val storeTextView: TextView = view.findViewById(ResourceIds.addressTextView)
        val dateTextView: TextView = view.findViewById(ResourceIds.dateTextView)
        val stampsTextView: TextView = view.findViewById(ResourceIds.pointTextView)
    }
}
