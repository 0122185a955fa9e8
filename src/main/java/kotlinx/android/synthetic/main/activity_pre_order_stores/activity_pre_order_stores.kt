// Accessors for layout activity_pre_order_stores, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_pre_order_stores

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import burgerking.id.android.R

/**
 * backButton and recyclerView share names and IDs with accessors in other packages, so the import
 * decides which applies.
 */
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.noLocationSubtitle: View get() = findViewById(R.id.noLocationSubtitle)
val Activity.noLocationTitle: View get() = findViewById(R.id.noLocationTitle)
val Activity.noStoreTitle: View get() = findViewById(R.id.noStoreTitle)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.requestGpsArrow: View get() = findViewById(R.id.requestGpsArrow)
val Activity.requestGpsButton: View get() = findViewById(R.id.requestGpsButton)
/**
 * Every read searches the current content view; a refresh handler that touches swipeRefreshLayout
 * repeatedly repeats the lookup.
 */
val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
