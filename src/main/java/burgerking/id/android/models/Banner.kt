/*
 * Stores promotional banners as Realm objects, rebuilds the stored set from a server JSON array
 * and picks the banners to show for a placement. createListFromJson calls createFromJson for each
 * array element and uses isActive as a mark: it clears the mark on every stored row, writes each
 * banner in the response back as active, then deletes the rows that are still unmarked.
 * queryByPlacementType reads from the default Realm and filters on isActive, the optional date
 * range and the placement code, ordered by position. The sync methods write through the Realm they
 * are given, so the caller must already have a write transaction open on it.
 */
package burgerking.id.android.models

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.DateUtils
import app.util.JsonUtils
import java.util.Date

/**
 * Action and placement are stored as raw ints, which Realm can persist, and are mapped back
 * through the nested enums.
 */
open class Banner : RealmObject() {

    @PrimaryKey
    var id = 0
    /**
     * Has no default, so reading it on an instance not filled by createFromJson or a Realm query
     * throws UninitializedPropertyAccessException.
     */
    lateinit var title: String
    var imageUrl: String? = null
    var actionTarget: String? = null
    var startDate: Date? = null
    var endDate: Date? = null
    var htmlDescription: String? = null
    var shortDescription: String? = null
    var position = 0
    /**
     * Used as the sync mark by createListFromJson as well as the display filter in
     * queryByPlacementType.
     */
    var isActive = false
    var actionType = 0
    /**
     * Holds a PlacementType.id and stays 0 (DEFAULT) when the JSON has no placement_type.
     */
    var placementTypeValue = 0

    fun getActionTypeEnum(): ActionType {
        // Builds a map from value to constant on each call and looks up actionType; a stored code
        // outside 0..3 gives null, and the !! then throws NullPointerException.
        return ActionType.values().associateBy { it.value }[actionType]!!
    }

    enum class ActionType(val value: Int) {
        DETAIL(0),
        WEBLINK(1),
        REWARD(2),
        PRODUCT(3)
    }

    enum class PlacementType(val id: Int, private val display: String ){
        DEFAULT(0, "default"),
        HERO_BANNER(1,"hero banner"),
        COUPON(2,"coupon banner");

        companion object
    }

    /**
     * These fields start as empty strings rather than null, so a key that is missing or null in
     * the JSON leaves "".
     */
    init {
        imageUrl = ""
        actionTarget = ""
        htmlDescription = ""
        shortDescription = ""
    }

    companion object {
        /**
         * Returns null when no stored banner has this id.
         */
        fun findById(id: Int): Banner? {
            return Realm.getDefaultInstance()
                .where(Banner::class.java)
                .equalTo("id", id)
                .findFirst()
        }

        @Throws(JSONException::class)
        fun createFromJson(realm: Realm, response: JSONObject): Banner {
            val item = Banner()
            // id, title, html_description, short_description and position use get calls, which
            // throw JSONException when the key is missing; the other keys are optional.
            item.id = response.getInt("id")
            item.title = response.getString("title")
            item.htmlDescription = response.getString("html_description")
            item.shortDescription = response.getString("short_description")
            // Every banner in the response counts as active, which keeps it out of the delete pass
            // in createListFromJson.
            item.isActive = true
            item.position = response.getInt("position")

            if (!response.isNull("image_url")) {
                item.imageUrl = response.getString("image_url")
            }

            if (!response.isNull("start_date")) {
                val startDateString = response.getString("start_date")
                item.startDate = DateUtils.parseDate(startDateString)
            }

            if (!response.isNull("end_date")) {
                val endDateString = response.getString("end_date")
                var endDate = DateUtils.parseDate(endDateString)
                // DateUtils.endOfDay moves the end to the end of its day; the !! throws if
                // parseDate returns null for a non-null string.
                endDate = DateUtils.endOfDay(endDate!!)
                item.endDate = endDate
            }

            if (!response.isNull("action_type")) {
                item.actionType = response.getInt("action_type")
            }

            if (JsonUtils.hasNonNullKey(response, "placement_type")) {
                item.placementTypeValue = response.getInt("placement_type")
            }

            if (!response.isNull("action_target")) {
                item.actionTarget = response.getString("action_target")
            }

            // Upserts by the primary key id, so a stored row with the same id is overwritten; the
            // instance returned is the unmanaged one built here.
            realm.insertOrUpdate(item)

            return item
        }

        // Stored banners are deactivated first; those not present in the response are deleted afterwards.
        @Throws(JSONException::class)
        fun createListFromJson(
            realm: Realm,
            responses: JSONArray
        ): RealmList<Banner> {
            // One bulk update clears the mark on every row; it must run before the loop so that
            // banners sent again are set back to true.
            realm
                .where(Banner::class.java)
                .findAll()
                .setBoolean("isActive", false)

            val items = RealmList<Banner>()

            for (i in 0 until responses.length()) {
                val item = responses.getJSONObject(i)
                items.add(createFromJson(realm, item))
            }

            // Only rows the loop did not rewrite still have isActive false. E.g. stored ids 1, 2,
            // 3 and response ids 2, 4: rows 1 and 3 are deleted, 2 is updated and 4 is added.
            realm
                .where(Banner::class.java)
                .equalTo("isActive", false)
                .findAll()
                .deleteAllFromRealm()

            return items
        }

        // Active banners of the placement whose date range (if set) covers today; hero banners also include default ones.
        fun queryByPlacementType(placementType: PlacementType): RealmResults<Banner> {
            // Start of today is the single reference: a banner qualifies if startDate is null or
            // at or before it, and endDate is null or at or after it.
            val today = DateUtils.startOfToday()
            val query: RealmQuery<Banner> =
                Realm.getDefaultInstance().where(Banner::class.java)

            query.equalTo("isActive", true)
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
                .beginGroup()
                .equalTo("placementTypeValue", placementType.id)

            // The placement group opened above is still open, so the optional or() only joins the
            // two placement codes; HERO_BANNER matches placementTypeValue 1 or 0, while COUPON
            // matches 2 alone.
            if (placementType == PlacementType.HERO_BANNER){
                query.or()
                    .equalTo("placementTypeValue", PlacementType.DEFAULT.id)
            }
            query.endGroup()

            // Ordered by position ascending, lowest first.
            return query
                .findAll()
                .sort("position", Sort.ASCENDING)
        }
    }
}
