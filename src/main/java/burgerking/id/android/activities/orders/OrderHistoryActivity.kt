/*
 * Shows the user's stored orders from Realm and refreshes them from the server. On creation the
 * list is read from Realm and shown at once. A sync runs only when ParticipationHelper reports
 * that the "orders" cooldown has passed, or when the user pulls to refresh. A successful sync
 * re-reads Realm into the shared `orders` list and rebuilds the adapter. A failed sync only stops
 * the spinners and leaves the shown list as it was.
 */
package burgerking.id.android.activities.orders

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.OrderAdapter
import app.ids.ResourceIds
import app.util.ParticipationHelper
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import org.json.JSONObject

class OrderHistoryActivity : AppCompatActivity() {

    lateinit var orders: RealmList<Order>
    lateinit var loadingDialog: LoadingDialog

    /**
     * Turns the pull-to-refresh spinner on before syncing; both sync callbacks turn it off again.
     */
    private fun startRefresh(activity: OrderHistoryActivity) {
        activity.findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
        activity.loadOrders()
    }

    /**
     * Picks the list or the empty-state layout by the size of `orders`, and makes a new
     * OrderAdapter on each call so the RecyclerView shows the list as last read.
     */
    fun updateContent() {
        if (orders.size == 0) {
            findViewById<NestedScrollView>(ResourceIds.haveDataLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(ResourceIds.noDataLayout).visibility = View.VISIBLE
        } else {
            findViewById<NestedScrollView>(ResourceIds.haveDataLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ResourceIds.noDataLayout).visibility = View.GONE

            val orderAdapter = OrderAdapter(this, orders)
            val recyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)
            recyclerView.adapter = orderAdapter
        }
    }

    fun loadOrders() {
        // The blocking dialog appears only when nothing is cached to show; with stored orders the
        // sync runs behind the visible list.
        if (orders.size == 0) {
            loadingDialog.show()
        }

        Order.REPOSITORY.syncOrders(this,
            object : ParticipationHelper.ApiCallback {

                override fun onError(error: ANError?) {
                    loadingDialog.dismissSafely()
                    findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
                }

                override fun onResponse(response: JSONObject) {
                    findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false

                    // The list is read again before updateContent so that the new adapter gets the
                    // synced rows.
                    readOrders()
                    updateContent()

                    loadingDialog.dismissSafely()
                }
            })
    }

    fun closeIconOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)

        loadingDialog = LoadingDialog(this)

        findViewById<RecyclerView>(ResourceIds.recyclerView).isFocusable = false
        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager = LinearLayoutManager(this)

        // `orders` and `loadingDialog` must both be set before readOrders and loadOrders run,
        // because both methods use them.
        orders = RealmList()
        readOrders()

        // Stored orders are shown first; the network sync runs only once the cooldown for the
        // "orders" key with the value 300 has passed.
        if (ParticipationHelper.isCooldownElapsed(this,"orders", 300)) {
            loadOrders()
        }

        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).setOnRefreshListener {
            startRefresh(this)
        }

        updateContent()
    }

    /** Reads the stored orders into `orders`, again after each sync. */
    private fun readOrders() {
        // Clearing first keeps repeated reads from appending duplicates.
        orders.clear()
        val realm = Realm.getDefaultInstance()

        // Orders in the first pair of statuses are listed before those in the second pair
        realm.where(Order::class.java)
            .equalTo("status", Order.REPOSITORY.PRIORITY_HIGH).or()
            .equalTo("status", Order.REPOSITORY.DELIVERY_CANCELED).findAll()
            .sort("created", Sort.DESCENDING)
            .forEach {
                orders.add(it)
            }

        // This second query appends after the first, so each pair keeps its own newest-first
        // order; orders with any other status are not listed at all.
        realm.where(Order::class.java)
            .equalTo("status", Order.REPOSITORY.DELIVERY_COMPLETED).or()
            .equalTo("status", Order.REPOSITORY.CONFIRMED_STATUS_CODE).findAll()
            .sort("created", Sort.DESCENDING)
            .forEach {
                orders.add(it)
            }
    }
}
