/*
 * Stores pop-up messages as Realm objects built from server JSON and records when each one was
 * last shown. createListFromJson marks every stored pop-up inactive, builds an object for each
 * response element with createFromJson, upserts them all together, then deletes whatever is still
 * inactive. Type, action type and display frequency are stored as ints and read back through the
 * enums by ordinal. markShownAt opens and closes its own transaction on the default Realm, while
 * createListFromJson relies on a transaction the caller already has open.
 */
package burgerking.id.android.models

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.DateUtils
import java.util.Date

open class PopUp : RealmObject() {

    /**
     * Each enum here is indexed by ordinal from the stored int, so the order of constants is part
     * of the stored data; ordinal 0 is NULL, which is what an int left at its default maps to.
     */
    enum class Type {
        NULL,
        IMAGE,
        DEFAULT
    }

    enum class ActionType {
        NULL,
        WEBLINK,
        PROMOTION,
        REWARD,
        VOUCHER,
        NEWS,
        CLAIM_VOUCHER
    }

    enum class DisplayFrequency {
        NULL,
        ONCE,
        ON_APP_LAUNCH,
        EVERY_DAY,
        EVERY_WEEK
    }

    @PrimaryKey
    var id = 0
    var title: String
    var content: String? = null
    var imageUrl: String? = null
    /**
     * Set to 1f in init and kept when the JSON has no image_aspect_ratio.
     */
    var imageAspectRatio: Float
    lateinit var startDate: Date
    lateinit var endDate: Date
    /**
     * Stays null until markShownAt is called.
     */
    var shownAt: Date? = null
    var type = 0
    var displayFrequency = 0
    var actionType = 0
    var actionTarget: String? = null
    var isActive = false

    init {
        title = ""
        imageAspectRatio = 1f
    }

    /**
     * Sets shownAt and upserts this object in a transaction of its own, then closes the Realm
     * instance it opened.
     */
    fun markShownAt(date: Date) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            this.shownAt = date
            realm.insertOrUpdate(this)
        }
        realm.close()
    }

    companion object {
        @Throws(JSONException::class)
        fun createFromJson(realm: Realm, response: JSONObject): PopUp {
            val item = PopUp()
            item.id = response.getInt("id")
            item.title = response.getString("title")
            item.content = response.getString("content")
            // Unlike Banner, activity comes from the JSON, so a pop-up sent with is_active false
            // is still deleted by the final pass in createListFromJson.
            item.isActive = response.getBoolean("is_active")

            // Both dates are required: a missing key throws JSONException, and a string that
            // parseDate cannot read makes the !! throw.
            var date: Date = DateUtils.parseDate(response.getString("start_date"))!!
            item.startDate = date

            date = DateUtils.parseDate(response.getString("end_date"))!!
            item.endDate = date

            if (!response.isNull("type"))
                item.type = response.getInt("type")

            if (!response.isNull("display_frequency"))
                item.displayFrequency = response.getInt("display_frequency")

            if (!response.isNull("action_type"))
                item.actionType = response.getInt("action_type")

            if (!response.isNull("action_target"))
                item.actionTarget = response.getString("action_target")

            if (!response.isNull("image_url"))
                item.imageUrl = response.getString("image_url")

            if (!response.isNull("image_aspect_ratio"))
                // The ratio is read as a string and converted, so a non-numeric value throws
                // NumberFormatException.
                item.imageAspectRatio = response.getString("image_aspect_ratio").toFloat()

            // Nothing is written here; createListFromJson inserts the items.
            return item
        }

        // Stored pop-ups are deactivated first; those not present in the response are deleted afterwards.
        @Throws(JSONException::class)
        fun createListFromJson(
            realm: Realm,
            responses: JSONArray
        ): RealmList<PopUp> {
            val previousPopUps =
                realm.where(PopUp::class.java).findAll()

            // Each stored pop-up is set inactive and written back one at a time, inside the
            // caller's write transaction.
            for (popUp in previousPopUps) {
                popUp.isActive = false
                realm.insertOrUpdate(popUp)
            }

            val items = RealmList<PopUp>()
            for (i in 0 until responses.length()) {
                val item = responses.getJSONObject(i)
                items.add(createFromJson(realm, item))
            }

            // A single upsert for the whole list, keyed on id; the objects in items stay
            // unmanaged.
            realm.insertOrUpdate(items)
            // Deletes stored pop-ups missing from the response, together with those the response
            // marked inactive.
            realm
                .where(PopUp::class.java)
                .equalTo("isActive", false)
                .findAll()
                .deleteAllFromRealm()

            return items
        }
    }

    fun getTypeEnum(): Type {
        // Looks up the constant by ordinal, e.g. type 1 gives IMAGE; a value outside the range
        // throws ArrayIndexOutOfBoundsException.
        return Type.values()[this.type]
    }

    fun getActionTypeEnum(): ActionType {
        // actionType 6 gives CLAIM_VOUCHER; 7 or more throws.
        return ActionType.values()[this.actionType]
    }

    fun getDisplayFrequencyEnum(): DisplayFrequency {
        // displayFrequency 2 gives ON_APP_LAUNCH; 5 or more throws.
        return DisplayFrequency.values()[this.displayFrequency]
    }
}
