/*
 * Shows the user's active stamp activities, newest first, from a local Realm query, and asks the
 * presenter to reload them from the server. onCreate binds the results to the adapter, wires
 * swipe-to-refresh to the companion refreshActivities, and starts a load only when the
 * "activities" ten-minute cooldown has elapsed. The presenter reports back through
 * onActivitiesLoaded or onLoadError. Both of these stop the refresh spinner and dismiss the
 * loading dialog. On success the list is also redrawn and the empty and data layouts are toggled.
 */
package burgerking.id.android.activities.my_activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.ActivityAdapter
import app.ids.ResourceIds
import app.util.BaseApiRequest
import app.util.ParticipationHelper
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.StampsActivity
import com.androidnetworking.error.ANError
import io.realm.RealmResults
import io.realm.Sort
import presenters.ActivityPresenter

class ActivityIndexActivity : AppCompatActivity(), ActivityPresenter.ActivityView {
    /**
     * The same RealmResults instance is handed to the adapter, so the counts read in onCreate and
     * updateEmptyState describe exactly the rows the list shows.
     */
    lateinit var activities: RealmResults<StampsActivity>
    lateinit var presenter: ActivityPresenter
    lateinit var loadingDialog: LoadingDialog


    override fun onLoadError(anError: ANError)
    {
        // The dialog and spinner are reset before the shared error handler runs, so a failed swipe
        // refresh or first load does not leave the screen blocked.
        with(loadingDialog)	{ dismissSafely() }
        with(findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)) {
            isRefreshing = false
        }

        BaseApiRequest.handleError(this, anError)
    }

    fun closeIconOnClick(view: View) {
        this.finish()
    }

    override fun onActivitiesLoaded(){//success load data
        with(findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)) {
            isRefreshing = false
        }
        with(loadingDialog)	{ dismissSafely() }
        // The non-null assertion holds only after onCreate has set the adapter.
        findViewById<RecyclerView>(ResourceIds.recyclerView).adapter!!.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * Exactly one of the two layouts is visible: noDataLayout when there are zero rows, and
     * haveDataLayout otherwise.
     */
    fun updateEmptyState() {
        if (this.activities.count() == 0) {
            findViewById<ConstraintLayout>(ResourceIds.noDataLayout).visibility = View.VISIBLE
            findViewById<NestedScrollView>(ResourceIds.haveDataLayout).visibility = View.GONE
        }
        else {
            findViewById<ConstraintLayout>(ResourceIds.noDataLayout).visibility = View.GONE
            findViewById<NestedScrollView>(ResourceIds.haveDataLayout).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_activities)

        // Sorting by createdDate descending puts the newest activity at the top of the list.
        this.activities = StampsActivity.findActiveStamps().sort("createdDate", Sort.DESCENDING)
        this.presenter = ActivityPresenter(this)

        this.loadingDialog	= LoadingDialog(this)

        with(findViewById<RecyclerView>(ResourceIds.recyclerView)) {
            layoutManager = LinearLayoutManager(this@ActivityIndexActivity)
            adapter = ActivityAdapter(this@ActivityIndexActivity, activities)
        }

        with(findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)) {
            // A swipe always starts a load, whether or not the cooldown checked below has elapsed.
            setOnRefreshListener { refreshActivities(this@ActivityIndexActivity) }
        }

        // The blocking dialog is shown only when nothing is cached and a load runs below; cached
        // rows stay visible during the load.
        if (this.activities.count() == 0 && ParticipationHelper.isCooldownElapsed(this, "activities", 10 * 60)) {
            this.loadingDialog.show()

        }

        if (ParticipationHelper.isCooldownElapsed(this, "activities", 10 * 60)) {
            // 10 * 60 = 10 minutes
            this.presenter.loadActivities()
        }

        // This runs even when no load starts, so an empty cache shows the no-data layout at once.
        updateEmptyState()
    }

    companion object {
        /**
         * This forwards to the presenter, so it must not be called before onCreate has initialized
         * it.
         */
        fun refreshActivities(activityIndexActivity: ActivityIndexActivity) {
            activityIndexActivity.presenter.loadActivities()
        }
    }
}
