/*
 * Lists inbox messages and keeps the list in step with the Realm store. onCreate attaches a
 * NotificationAdapter and wires swipe-to-refresh, which only redraws the adapter and stops the
 * spinner. onResume queries the inbox sorted by creation and registers a change listener that
 * redraws the list and updates the empty state. onPause removes every listener from that result
 * set, so it relies on onResume having assigned it first.
 */
package burgerking.id.android.activities.notifications

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.NotificationAdapter
import app.data.realm.InboxMessage
import app.ids.ResourceIds
import burgerking.id.android.R
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults

class NotificationActivity : AppCompatActivity() {
    /**
     * Assigned only in onResume and read in onPause, so it depends on the lifecycle calling
     * onResume before onPause.
     */
    lateinit var inboxMessages: RealmResults<InboxMessage>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        with (findViewById<RecyclerView>(ResourceIds.recyclerView)) {
            layoutManager = LinearLayoutManager(this@NotificationActivity)
            adapter = NotificationAdapter(this@NotificationActivity)
        }

        with (findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)) {
            setOnRefreshListener { refreshNotifications(this@NotificationActivity) }
        }

        this.updateEmptyState()
    }

    companion object {
        /**
         * No data is fetched here; the adapter is only redrawn, and the spinner is stopped right
         * away.
         */
        private fun refreshNotifications(activity: NotificationActivity) {
            with (activity) {
                findViewById<RecyclerView>(ResourceIds.recyclerView).adapter!!.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }
        }

        /**
         * Called when the inbox message results change.
         */
        private fun onNotificationsChanged(activity: NotificationActivity, results: RealmResults<InboxMessage>, changeSet: OrderedCollectionChangeSet) {
            // The redraw is skipped when the recycler view cannot be found in the current content
            // view.
            if (activity.findViewById<RecyclerView>(ResourceIds.recyclerView) != null) {
                with (activity) {
                    findViewById<RecyclerView>(ResourceIds.recyclerView).adapter!!.notifyDataSetChanged()
                    updateEmptyState()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        with (this) {
            // Messages read while paused are redrawn; each change after that to the sorted inbox
            // results redraws the list and updates the empty state.
            refreshNotifications(this)
            // A fresh query is made on each resume, replacing the result set whose listeners were
            // cleared in onPause.
            inboxMessages = InboxMessage.findAllSortedByCreated()
            inboxMessages.addChangeListener {
                results: RealmResults<InboxMessage>, changeSet: OrderedCollectionChangeSet ->
                onNotificationsChanged(this, results, changeSet)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Once paused, changes to the inbox no longer redraw this screen until onResume registers
        // a new listener.
        inboxMessages.removeAllChangeListeners()
    }

    fun closeIconOnClick(view: View) {
        finish()
    }

    fun updateEmptyState() {
        // This runs its own query instead of reading the field, so it works in onCreate before
        // onResume has assigned inboxMessages.
        val inboxMessages = InboxMessage.findAllSortedByCreated()

        if (inboxMessages.isEmpty()) {
            with(findViewById<ConstraintLayout>(ResourceIds.noDataLayout)) {
                visibility = View.VISIBLE
            }

            with(findViewById<ConstraintLayout>(ResourceIds.haveDataLayout)) {
                visibility = View.GONE
            }
        }
        else {
            with(findViewById<ConstraintLayout>(ResourceIds.noDataLayout)) {
                visibility = View.GONE
            }

            with(findViewById<ConstraintLayout>(ResourceIds.haveDataLayout)) {
                visibility = View.VISIBLE
            }
        }
    }
}
