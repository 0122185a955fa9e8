/*
 * Stores rewards in Realm, fills them from the rewards API and answers the screen queries that
 * read them. fetchRewards sends the request, and RewardsFetchCallback.onResponse opens one write
 * transaction in which saveRewards reconciles the local table with the returned "rewards" array
 * and RewardGroup.upsertAll stores any "reward_groups". saveRewards uses isActive as a
 * mark-and-sweep flag: it clears the flag on every row, sets it again on each reward that
 * createFromJson or updateFromJson builds from the response, then deletes the rows still
 * unflagged. The query helpers read the default Realm instance and filter on isActive, type and
 * the date window.
 */
package burgerking.id.android.models

import android.content.Context
import com.androidnetworking.error.ANError
import app.data.realm.RewardGroup
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Calendar
import java.util.Date
import app.network.ResponseListener
import org.json.JSONArray
import org.json.JSONObject
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.JsonUtils
import app.util.ParticipationHelper
import app.util.StampsApiRequest

open class Reward : RealmObject() {
    /**
     * Primary key that insertOrUpdate matches on, so a reward from the server with a known id
     * overwrites the stored row.
     */
    @PrimaryKey
    var id: Int = 0
    /**
     * Always set by createFromJson and updateFromJson from the required "name" key.
     */
    lateinit var name: String
    var code: String? = ""
    var groupId: Int = 0
    var variantCode: String? = ""
    var description: String? = ""
    var stampsToRedeem: Int = 0
    var imageUrl: String? = null
    var landscapeUrl: String? = ""
    /**
     * A null start or end date counts as open-ended in findActiveVouchers.
     */
    var startDate: Date? = null
    var endDate: Date? = null
    /**
     * Cleared for every row at the start of saveRewards and set again for each reward in the
     * response; rows left false are deleted.
     */
    var isActive: Boolean = false
    /**
     * Holds a RewardType.value, for example 4 for VOUCHER.
     */
    var type: Int? = 0
    /**
     * Ordinal of RedemptionChannel, so 0 is OFFLINE and 1 is ONLINE; a new reward without
     * "extra_data" keeps 0.
     */
    var channel: Int = 0
    var terms: String? = ""

    val redemptionChannel: RedemptionChannel
        get() {
            // Indexes the enum constants by the stored ordinal.
            return RedemptionChannel.values()[channel]
        }
    val isOnlineWithCode: Boolean
    get() {
        return redemptionChannel == RedemptionChannel.ONLINE && !this.code.isNullOrEmpty()
    }

    companion object {
        /**
         * Queries the default instance and returns the first row with this id, or null when none
         * matches.
         */
        fun findById(id: Int): Reward? {
            return Realm.getDefaultInstance()
                    .where(Reward::class.java)
                    .equalTo("id", id)
                    .findFirst()
        }

        /**
         * Uses the caller's Realm when given, so saveRewards can query inside its own transaction,
         * and otherwise the default instance.
         */
        fun findAllByIds(ids: Array<Int>, realm: Realm?): RealmResults<Reward> {
            val tempRealm = realm ?: Realm.getDefaultInstance()
            return tempRealm
                    .where(Reward::class.java)
                    .`in`("id", ids)
                    .findAll()
        }

        /**
         * Builds an unmanaged Reward; "id", "name", "stamps_to_redeem" and "type" are read with
         * getInt/getString, which throw JSONException when a key is missing, while each optional
         * key keeps its default when null.
         */
        fun createFromJson(response: JSONObject): Reward {
            return Reward()
                    .apply {
                        this.id = response.getInt("id")
                        this.name = response.getString("name")
                        this.stampsToRedeem = response.getInt("stamps_to_redeem")
                        this.type = response.getInt("type")
                        this.isActive = true
                        if (JsonUtils.hasNonNullKey(response, "group_id")) {
                            this.groupId = response.getInt("group_id")
                        }
                        if (!response.isNull("code")) {
                            this.code = response.getString("code")
                        }
                        if (!response.isNull("start_date")) {
                            this.startDate = DateUtils.parseDate(response.getString("start_date"))
                        }
                        if (!response.isNull("end_date")) {
                            this.endDate = DateUtils.parseDate(response.getString("end_date"))
                        }
                        if (!response.isNull("description")) {
                            this.description = response.getString("description")
                        }
                        if (!response.isNull("image_url")) {
                            this.imageUrl = response.getString("image_url")
                        }
                        if (!response.isNull("landscape_url")) {
                            this.landscapeUrl = response.getString("landscape_url")
                        }
                        if (!response.isNull("terms")) {
                            this.terms = response.getString("terms")
                        }
                        // An "extra_data" object containing "ordering_system" marks the reward
                        // ONLINE, and one without it marks the reward OFFLINE; without
                        // "extra_data" the channel is left unchanged.
                        if (!response.isNull("extra_data")) {
                            val extraDataJson = response.getJSONObject("extra_data")
                            if (extraDataJson.has("ordering_system")) {
                                this.channel = RedemptionChannel.ONLINE.ordinal
                                val orderingSystemJson = extraDataJson.getJSONObject("ordering_system")
                                if (orderingSystemJson.has("variant_code")) {
                                    // Reads the value generically and stringifies it, so a numeric
                                    // variant code of 123 is stored as "123".
                                    this.variantCode = orderingSystemJson["variant_code"].toString()
                                }
                            } else {
                                this.channel = RedemptionChannel.OFFLINE.ordinal
                            }
                        }
                    }
        }

        /**
         * Writes with setBoolean, insertOrUpdate and deleteAllFromRealm, so it must run inside a
         * Realm write transaction, as RewardsFetchCallback.onResponse provides.
         */
        fun saveRewards(realm: Realm, responses: JSONArray): RealmList<Reward> {

            // Marking everything inactive first lets the delete at the end remove any reward the
            // server no longer returns.
            realm.where(Reward::class.java).findAll().setBoolean("isActive", false)



            val ids = mutableListOf<Int>()
            // For an empty array len is -1 and 0..-1 is an empty range, so no reward is re-flagged
            // and every stored reward is deleted.
            val len = responses.length() - 1
            for (index in 0..len) {
                val response = responses.getJSONObject(index)
                val id = response.getInt("id")

                ids.add(id)
            }

            // Loads all matching stored rewards in one query and keys them by id for the lookup in
            // the second loop.
            val existingRewards = findAllByIds(ids.toTypedArray(), realm).associateBy { it.id }
            val rewards = RealmList<Reward>()

            for (index in 0..len) {
                val response = responses.getJSONObject(index)
                val id = response.getInt("id")
                val existingReward = existingRewards[id]
                if (existingReward != null) {
                    // Mutates the stored object in place, so a field that is null in the response
                    // keeps its earlier value.
                    rewards.add(updateFromJson(existingReward, response))
                } else {
                    rewards.add(Reward.createFromJson(response))
                }
            }

            // Writes the new unmanaged rewards; rewards already in Realm are already updated in
            // place.
            realm.insertOrUpdate(rewards)
            realm.where(Reward::class.java).equalTo("isActive", false).findAll().deleteAllFromRealm()
            return rewards
        }

        /**
         * Returns active vouchers whose date window contains the start of today, inclusive at both
         * ends: a startDate after today or an endDate before it excludes the reward.
         */
        fun findActiveVouchers(limit: Long? = 0L): RealmResults<Reward> {
            val today = DateUtils.startOfToday()

            var query = Realm.getDefaultInstance()
                    .where(Reward::class.java)
                    .equalTo("isActive", true)
                    .equalTo("type", RewardType.VOUCHER.value)
                    .beginGroup()
                    .isNull("startDate")
                    .or()
                    .lessThanOrEqualTo("startDate", today)
                    .endGroup()
                    .beginGroup()
                    .isNull("endDate")
                    .or()
                    .greaterThanOrEqualTo("endDate", today)
                    .endGroup()

            // A limit of 0 or null means no limit
            if (limit != null && limit != 0L) {
                // The limit is applied to the query before sorting, so sort orders only the rows
                // that remain.
                query = query.limit(limit)
            }

            return query.findAll().sort("stampsToRedeem")
        }

        /**
         * Narrows the monthly product results to one group, cheapest first by stamps.
         */
        fun findMonthlyRewardsByGroup(groupId: Int): RealmResults<Reward> {
            return findMonthlyProducts().where().equalTo("groupId", groupId).findAll().sort("stampsToRedeem")
        }

        /**
         * Returns active PRODUCT rewards whose start is on or after midnight of the first day of
         * the current month and whose end is on or before the end of its last day.
         */
        fun findMonthlyProducts(): RealmResults<Reward> {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val startOfMonth = calendar.time

            // Resets to now because the calendar was moved to the first of the month above.
            calendar.time = Date()
            calendar.set( Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // Move calendar to last day of month
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
            val endOfMonth = DateUtils.endOfDay(calendar.time)

            return Realm.getDefaultInstance()
                    .where(Reward::class.java)
                    .equalTo("isActive", true)
                    .equalTo("type", RewardType.PRODUCT.value)
                    .beginGroup()
                    .greaterThanOrEqualTo("startDate", startOfMonth)
                    .endGroup()
                    .beginGroup()
                    .lessThanOrEqualTo("endDate", endOfMonth)
                    .endGroup()
                    .findAll()
                    .sort("id", Sort.ASCENDING, "startDate", Sort.ASCENDING)

        }

        /**
         * Requests the rewards list with reward groups included; the response is stored and passed
         * on by RewardsFetchCallback.
         */
        fun fetchRewards(context: Context, listener: ParticipationHelper.ApiCallback) {
            val params = JSONObject().apply {
                put("merchant", 1)
                put("image_size", "size_800")
                put("landscape_image_size", "size_600x300")
                put("include_reward_groups", true)
            }
            StampsApiRequest.buildGetRequest(context, "rewards/", params)
                    .getAsJSONObject(RewardsFetchCallback(context, listener))
        }

        /**
         * Applies the same field parsing as createFromJson to an object already in Realm, leaving
         * its id untouched.
         */
        fun updateFromJson(existingReward: Reward, response: JSONObject): Reward {
            return existingReward.apply {
                this.name = response.getString("name")
                this.stampsToRedeem = response.getInt("stamps_to_redeem")
                this.type = response.getInt("type")
                this.isActive = true
                if (JsonUtils.hasNonNullKey(response, "group_id")) {
                    this.groupId = response.getInt("group_id")
                }
                if (!response.isNull("code")) {
                    this.code = response.getString("code")
                }
                if (!response.isNull("start_date")) {
                    this.startDate = DateUtils.parseDate(response.getString("start_date"))
                }
                if (!response.isNull("end_date")) {
                    this.endDate = DateUtils.parseDate(response.getString("end_date"))
                }
                if (!response.isNull("description")) {
                    this.description = response.getString("description")
                }
                if (!response.isNull("image_url")) {
                    this.imageUrl = response.getString("image_url")
                }
                if (!response.isNull("landscape_url")) {
                    this.landscapeUrl = response.getString("landscape_url")
                }
                if (!response.isNull("terms")) {
                    this.terms = response.getString("terms")
                }
                if (!response.isNull("extra_data")) {
                    val extraDataJson = response.getJSONObject("extra_data")
                    if (extraDataJson.has("ordering_system")) {
                        this.channel = RedemptionChannel.ONLINE.ordinal
                        val orderingSystemJson = extraDataJson.getJSONObject("ordering_system")
                        if (orderingSystemJson.has("variant_code")) {
                            this.variantCode = orderingSystemJson["variant_code"].toString()
                        }
                    } else {
                        this.channel = RedemptionChannel.OFFLINE.ordinal
                    }
                }
            }
        }

        /**
         * Stores the fetched rewards and groups, then notifies the caller's listener.
         */
        class RewardsFetchCallback(private val context: Context, private val listener: ParticipationHelper.ApiCallback) : ResponseListener {

            override fun onError(anError: ANError?) {
                // Runs the shared error handling before forwarding the error to the listener.
                BaseApiRequest.handleError(context, anError!!)
                listener.onError(anError)
            }

            override fun onResponse(response: JSONObject) {
                // use closes the Realm instance afterwards, and executeTransaction cancels the
                // whole write if saveRewards or upsertAll throws, so rewards and groups are stored
                // together or not at all.
                Realm.getDefaultInstance().use { it.executeTransaction { realm ->
                    val rewardsJson = response.getJSONArray("rewards")
                    saveRewards(realm, rewardsJson)

                    if (JsonUtils.hasNonNullKey(response, "reward_groups")) {
                        val rewardGroupsJson = response.getJSONArray("reward_groups")
                        RewardGroup.upsertAll(realm, rewardGroupsJson)
                    }
                } }
                // Reached only when the transaction succeeded, because executeTransaction rethrows
                // on failure.
                ParticipationHelper.saveCurrentTimestamp(context, "rewards")
                listener.onResponse(response)
            }
        }
    }

    /**
     * The value, not the ordinal, is what Reward.type stores and what the queries compare against.
     */
    enum class RewardType(val value: Int) {
        NULL(0),
        PRODUCT(1),
        BENEFIT(3),
        VOUCHER(4),
        FLEXIBLE(5);
    }

    /**
     * Rewards persist the ordinal of these constants, so reordering them changes the meaning of
     * stored channel values.
     */
    enum class RedemptionChannel(private val value: String) {
        OFFLINE("Offline"),
        ONLINE("Online");
    }
}
