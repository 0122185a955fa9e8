/*
 * Shows the user's active reward vouchers and stamp balance, and refreshes them from the server
 * when needed. onActivityCreated sets up the dialog, preferences and list, and loads the stored
 * vouchers into a Realm query result. It calls loadRewards on first use or once the helper reports
 * that the "rewards" cooldown has elapsed, and pull-to-refresh calls it as well. The adapter wraps
 * that same RealmResults, which Realm updates in place, so a successful fetch only re-reads the
 * stamp count and calls notifyDataSetChanged.
 */
package burgerking.id.android.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.RewardAdapter
import app.ids.ResourceIds
import app.util.AppUtils
import app.util.ParticipationHelper
import app.util.PreferenceStore
import burgerking.id.android.R
import burgerking.id.android.activities.TermsAndConditionActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Reward
import com.androidnetworking.error.ANError
import io.realm.RealmResults
import org.json.JSONObject

class RewardsFragment : Fragment() {

    /**
     * Assigned in onActivityCreated before loadRewards runs; loadRewards reads its size, so an
     * earlier call would throw UninitializedPropertyAccessException.
     */
    lateinit var rewards: RealmResults<Reward>
    lateinit var loadingDialog: LoadingDialog
    lateinit var preferences: PreferenceStore

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        preferences = PreferenceStore(requireContext())

        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        rewards = Reward.findActiveVouchers()
        requireView().findViewById<TextView>(ResourceIds.pointTextView).apply {
            text = AppUtils.formatIntegerAmount(preferences.getInt("stamps"))
        }

        // A saved value of 0 counts as "never fetched" in the check below.
        val lastFetchMillis = ParticipationHelper.getSavedTimestamp(requireContext(), "rewards")

        // Fetch when rewards were never fetched or the cooldown has passed
        if ((lastFetchMillis == 0L) or
                ParticipationHelper.isCooldownElapsed(requireContext(), "rewards", 300)) {
            loadRewards()
        }

        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).apply {
            setOnRefreshListener {
                this@RewardsFragment.refreshRewards()
            }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.rewardTermsAndCondition).setOnClickListener { view -> openTermsAndConditions(view) }

        // The adapter gets the same rewards collection whose size loadRewards checks and whose
        // rows onResponse asks it to redraw.
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            adapter = RewardAdapter(requireContext(), rewards)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun refreshRewards() {
        // Both callbacks in loadRewards turn this spinner off again.
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
        loadRewards()
    }

    private fun openTermsAndConditions(view: View) {
        val intent = Intent(requireContext(), TermsAndConditionActivity::class.java)
        intent.putExtra("rewardTermsAndCondition", true)
        startActivity(intent)
    }

    private fun loadRewards() {
        // The blocking dialog appears only when no stored rewards exist; with stored data the list
        // stays usable, and at most the swipe spinner shows progress.
        if (rewards.size == 0) {
            loadingDialog.show()
        }

        Reward.fetchRewards(requireContext(), object : ParticipationHelper.ApiCallback {
            override fun onError(e: ANError?) {
                // The nullable view means that an error arriving after the view is gone leaves the
                // spinner alone, while the dialog is still dismissed.
                view?.findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)?.isRefreshing = false
                loadingDialog.dismissSafely()
            }

            override fun onResponse(response: JSONObject) {
                // isVisible is false once the fragment is hidden or detached, so a late response
                // updates nothing.
                if (isVisible) {
                    loadingDialog.dismissSafely()
                    requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false

                    requireView().findViewById<TextView>(ResourceIds.pointTextView).apply {
                        // The balance comes from the "stamps" preference again rather than from
                        // the response JSON.
                        text = AppUtils.formatIntegerAmount(preferences.getInt("stamps"))
                    }

                    requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).adapter!!.notifyDataSetChanged()
                }
            }
        })
    }
}
