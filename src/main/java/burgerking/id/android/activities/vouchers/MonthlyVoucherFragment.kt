/*
 * Shows the monthly rewards stored in Realm: a row of group filters and a list of rewards, with a
 * placeholder when both are empty. Both lists come from live Realm queries, and their change
 * listeners are attached in onResume and removed in onPause, so any data change redraws the views
 * through updateViews. Picking a filter swaps the rewards query in filterRewards. A server fetch
 * runs on first view when the "rewards" cooldown has passed, and on swipe-to-refresh. After a
 * successful fetch, the queries are run again and the current filter is reapplied.
 */
package burgerking.id.android.activities.vouchers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.adapters.MonthlyVoucherAdapter
import app.adapters.RewardGroupAdapter
import app.data.realm.RewardGroup
import app.databinding.MonthlyVoucherBinding
import app.ids.ResourceIds
import app.util.ParticipationHelper
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import burgerking.id.android.MainActivity
import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Reward
import com.androidnetworking.error.ANError
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.RealmResults
import org.json.JSONObject

class MonthlyVoucherFragment : Fragment() {

	private lateinit var binding: MonthlyVoucherBinding
	private lateinit var loadingDialog: LoadingDialog
	private lateinit var rewardGroupFilterAdapter: RewardGroupAdapter
	private lateinit var monthlyVoucherAdapter: MonthlyVoucherAdapter
	/**
	 * 0 stands for the synthetic "All" entry, which filterRewards maps to every monthly product;
	 * the id is kept so a fetch can reapply the chosen filter.
	 */
	private var selectedGroupId: Int = 0

	private lateinit var rewardGroups: RealmResults<RewardGroup>
	private lateinit var rewards: RealmResults<Reward>

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = MonthlyVoucherBinding.inflate(layoutInflater)
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onPause() {
		super.onPause()
		rewards.removeAllChangeListeners()
		rewardGroups.removeAllChangeListeners()
	}

	/**
	 * onViewCreated runs before this in the lifecycle, so both lateinit result sets are already
	 * assigned here.
	 */
	override fun onResume() {
		super.onResume()
		rewards.addChangeListener { _, _ -> updateViews() }
		rewardGroups.addChangeListener { _, _ -> updateViews() }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		loadingDialog = LoadingDialog(requireContext())
		rewardGroupFilterAdapter = RewardGroupAdapter { groupId ->
			selectedGroupId = groupId
			filterRewards(groupId)
		}
		monthlyVoucherAdapter = MonthlyVoucherAdapter()

		rewardGroups = RewardGroup.RewardGroupFactory.findAllActive()
		rewards = Reward.findMonthlyProducts()

		binding.rewardGroupRecyclerView.adapter = rewardGroupFilterAdapter
		binding.rewardRecyclerView.adapter = monthlyVoucherAdapter

		// The loading dialog is shown only for this first load; swipe refreshes rely on the
		// refresh indicator instead.
		if (ParticipationHelper.isCooldownElapsed(requireContext(), "rewards", 300)) {
			loadingDialog.show()
			fetchRewards()
		} else {
			updateViews()
		}

		binding.swipeRefreshLayout.setOnRefreshListener {
			fetchRewards()
		}

		binding.browseRewards.setOnClickListener {
			(context as MainActivity).findViewCached<BottomNavigationView>(ResourceIds.navigation)!!.selectedItemId = R.id.navigation_reward
		}
	}

	private fun filterRewards(groupId: Int) {
		// The listener moves to the new results, so onPause removes the one that is listening.
		rewards.removeAllChangeListeners()
		rewards = if (groupId == 0) {
			Reward.findMonthlyProducts()
		} else {
			Reward.findMonthlyRewardsByGroup(groupId)
		}
		rewards.addChangeListener { _, _ -> updateViews() }
		updateViews()
	}

	private fun updateViews() {
		binding.rewardRecyclerView.isVisible = rewards.isNotEmpty()
		// The filter row stays visible while either list has items, e.g. zero groups and three
		// rewards shows just "All"; the placeholder appears only when both are empty.
		binding.rewardGroupRecyclerView.isVisible = rewardGroups.isNotEmpty() || (rewards.isNotEmpty())
		binding.placeholderLayout.isVisible = rewardGroups.isEmpty() && rewards.isEmpty()

		// Rebuilt on every update and always placed first, with id 0 so that selecting it restores
		// the unfiltered query.
		val filterGroup = RewardGroup().apply {
			id = 0
			name = "All"
			isActive = true
		}
		val filterGroups = mutableListOf(filterGroup)
		// Frozen results are immutable snapshots, so the lists given to the adapters do not change
		// after they are submitted.
		filterGroups.addAll(rewardGroups.freeze())
		rewardGroupFilterAdapter.submitList(filterGroups)

		monthlyVoucherAdapter.submitList(rewards.freeze())

	}

	private fun fetchRewards() {
		Reward.fetchRewards(requireContext(), object : ParticipationHelper.ApiCallback {
			override fun onError(e: ANError?) {
				loadingDialog.dismissSafely()
				binding.swipeRefreshLayout.isRefreshing = false
			}

			override fun onResponse(response: JSONObject) {
				// No UI work is done once the fragment is no longer visible.
				if( !isVisible ) return
				loadingDialog.dismissSafely()
				binding.swipeRefreshLayout.isRefreshing = false

				rewardGroups = RewardGroup.RewardGroupFactory.findAllActive()
				// Replaces the rewards query and moves its listener using the same filter the user
				// last picked.
				filterRewards(selectedGroupId)
				updateViews()
			}

		})
	}
}
