/*
 * Shows each Category of a RealmList as a row of item_group_selection with its name, and hands the
 * tapped Category to the listener. Binding stores the category on the holder, so the click handler
 * reports whichever category was bound to that row most recently.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.realm.Category
import app.ids.ResourceIds
import burgerking.id.android.R
import io.realm.RealmList

class GroupSelectionAdapter(
    private val context: Context,
    private val groups: RealmList<Category>,
    val listener: (Category) -> Unit
) : RecyclerView.Adapter<GroupSelectionAdapter.GroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_group_selection,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // The `!!` requires every position of the list to hold a non-null category.
        val group = groups[position]!!
        holder.groupId = group.id
        holder.nameTextView.text = group.name
        holder.group = group
    }

    override fun getItemCount(): Int = groups.count()

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val nameTextView = view.findViewById<TextView>(ResourceIds.nameTextView)
        // Set in onBindViewHolder before the row can be shown, so onClick reads an initialised
        // value.
        lateinit var group: Category
        var groupId = 0

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            listener(group)
        }
    }
}
