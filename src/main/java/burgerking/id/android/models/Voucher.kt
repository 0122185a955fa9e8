/*
 * Persists vouchers in Realm, building them from two JSON shapes and saving each through
 * insertOrUpdate, so a repeated id overwrites the stored row. The status getter works out a
 * voucher's state from quantity, active and endDate, and statusOrdinal keeps a snapshot of that
 * result for queries. fetchVouchers sends a GET request, and its SyncCallback rebuilds the table
 * inside one transaction. That rebuild marks every row inactive, re-inserts the assigned and
 * birthday arrays, then deletes whatever is still inactive.
 */
package burgerking.id.android.models

import android.content.Context
import com.androidnetworking.error.ANError
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import app.network.ResponseListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.BaseApiRequest
import app.util.DateUtils
import app.util.ParticipationHelper
import app.util.ParticipationHelper.ApiCallback
import app.util.StampsApiRequest
import java.util.Date

open class Voucher : RealmObject() {
    var id = 0

    var templateId: Int = 0

    lateinit var name: String

    lateinit var code: String

    var description: String? = ""

    var instructions: String? = ""

    var variantCode: String? = ""

    var termsAndConditions: String? = ""

    var pictureUrl: String? = ""

    var landscapePictureUrl: String? = ""

    var type = 0

    var startDate: Date? = null

    var endDate: Date? = null

    var active: Boolean = false

    var redemptionChannelValue: Int = 0

    /**
     * Indexes values() by the stored ordinal, so the default 0 reads as OFFLINE and any value
     * outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    val redemptionChannel: RedemptionChannel
        get() = RedemptionChannel.values()[redemptionChannelValue]

    var quantity = 0

    /**
     * A snapshot of status.ordinal taken only by the two create methods; it is not recomputed when
     * the date moves on, so it can disagree with the live status getter.
     */
    var statusOrdinal: Int = 0

    val status: Status
        get() {
            // The checks run in order: a quantity of 0 gives USED even when active; an inactive
            // voucher gives INACTIVE only when its quantity is positive, so a negative quantity
            // falls through to the date check.
            if (this.quantity == 0) {
                return Status.USED
            } else if (!this.active && this.quantity > 0) {
                return Status.INACTIVE
            }

            val now = DateUtils.startOfToday()
            // A null endDate never expires. For example, quantity 2, active true and an endDate
            // before the start of today gives EXPIRED.
            if (null != endDate && now > endDate) return Status.EXPIRED

            return Status.VALID
        }

    var htmlTermsAndConditions: String? = ""

    companion object Factory {

        // Get voucher by ID
        fun findById(id: Int): Voucher? {
            // Reads the default Realm instance, which this method opens and does not close; the
            // result is a live managed object, or null when no row has that id.
            return Realm.getDefaultInstance().where(Voucher::class.java)
                .equalTo("id", id)
                .findFirst()
        }

        // Get voucher by template ID
        fun findByTemplateId(templateId: Int): Voucher? {
            return Realm.getDefaultInstance().where(Voucher::class.java)
                .equalTo("templateId", templateId)
                .findFirst()
        }

        /**
         * A null realm falls back to the default instance; both branches run the same active ==
         * false delete, so the caller must be inside a write transaction.
         */
        fun deleteInactive(realm: Realm?) {
            if (realm == null) {
                Realm.getDefaultInstance().where(Voucher::class.java)
                    .equalTo("active", false)
                    .findAll().deleteAllFromRealm()
            } else {
                realm.where(Voucher::class.java)
                    .equalTo("active", false)
                    .findAll().deleteAllFromRealm()
            }
        }

        /**
         * Requires a "template" object and an "id", and sets active to true whatever the JSON
         * says. templateId and landscapePictureUrl are never set here and keep their defaults.
         */
        fun createFromResponse(realm: Realm, response: JSONObject): Voucher {
            val voucher = Voucher()
            val templateJson = response.getJSONObject("template")

            voucher.id = response.getInt("id")
            voucher.name = templateJson.getString("name")
            voucher.active = true

            if (!templateJson.isNull("terms_and_conditions")) {
                voucher.termsAndConditions = templateJson.getString("terms_and_conditions")
            }

            if (!templateJson.isNull("type"))
                voucher.type = templateJson.getInt("type")

            if (!templateJson.isNull("description")) {
                voucher.description = templateJson.getString("description")
            }

            if (!templateJson.isNull("picture_url")) {
                voucher.pictureUrl = templateJson.getString("picture_url")
            }

            if (!templateJson.isNull("instructions")) {
                voucher.instructions = templateJson.getString("instructions")
            }

            if (!response.isNull("end_date"))
                voucher.endDate = DateUtils.parseDate(response.getString("end_date"))

            if (!response.isNull("start_date"))
                voucher.startDate = DateUtils.parseDate(response.getString("start_date"))

            if (!response.isNull("code"))
                voucher.code = response.getString("code")

            if (!response.isNull("quantity"))
                voucher.quantity = response.getInt("quantity")

            // This must come after quantity, active and endDate are set, because the status getter
            // reads all three.
            voucher.statusOrdinal = voucher.status.ordinal
            realm.insertOrUpdate(voucher)
            return voucher
        }

        /**
         * Throws JSONException unless code, is_active, end_date, start_date and quantity are
         * present. The id comes from "voucher_id" when that key exists, otherwise from "id".
         */
        fun createFromPayload(realm: Realm, payload: JSONObject): Voucher {
            val voucher = Voucher()

            if (payload.has("voucher_id"))
                voucher.id = payload.getInt("voucher_id")
            else
                voucher.id = payload.getInt("id")

            voucher.code = payload.getString("code")
            voucher.active = payload.getBoolean("is_active")
            voucher.endDate = DateUtils.parseDate(payload.getString("end_date"))
            voucher.startDate = DateUtils.parseDate(payload.getString("start_date"))
            voucher.quantity = payload.getInt("quantity")

            if (!payload.isNull("html_terms_and_conditions")) {
                voucher.htmlTermsAndConditions =
                    payload.getString("html_terms_and_conditions")
            }

            // Status depends only on the fields set above, so taking the snapshot before the
            // template fields are parsed gives the same value.
            voucher.statusOrdinal = voucher.status.ordinal

            if (payload.has("template")) {
                val templateJson = payload.getJSONObject("template")

                // In this branch type, terms_and_conditions, description and instructions are
                // required and throw when missing, unlike the optional checks in the flat branch
                // below.
                voucher.templateId = templateJson.getInt("id")
                voucher.name = templateJson.getString("name")
                voucher.type = templateJson.getInt("type")
                voucher.termsAndConditions = templateJson.getString("terms_and_conditions")
                voucher.description = templateJson.getString("description")
                voucher.instructions = templateJson.getString("instructions")

                if (!templateJson.isNull("picture_url")) {
                    voucher.pictureUrl = templateJson.getString("picture_url")
                }

                if (!templateJson.isNull("landscape_picture_url")) {
                    voucher.landscapePictureUrl =
                        templateJson.getString("landscape_picture_url")
                }

                if (!templateJson.isNull("extra_data")) {
                    val extraDataJson = templateJson.getJSONObject("extra_data")

                    // The mapping is: ordering_system with agl gives OFFLINE_AND_ONLINE;
                    // ordering_system alone gives ONLINE; agl alone gives OFFLINE; neither leaves
                    // 0, which is also OFFLINE.
                    if (extraDataJson.has("ordering_system")) {
                        if (extraDataJson.has("agl")) {
                            voucher.redemptionChannelValue = RedemptionChannel.OFFLINE_AND_ONLINE.ordinal
                        } else {
                            voucher.redemptionChannelValue = RedemptionChannel.ONLINE.ordinal
                        }

                        val orderingSystemJson = extraDataJson.getJSONObject("ordering_system")

                        if (orderingSystemJson.has("variant_code")) {
                            // get().toString() lets a numeric variant_code be stored as text.
                            voucher.variantCode = orderingSystemJson.get("variant_code").toString()
                        }
                    } else if (extraDataJson.has("agl")) {
                        voucher.redemptionChannelValue = RedemptionChannel.OFFLINE.ordinal
                    }
                }
            } else {
                // Without a nested template, the payload's own "id" fills both templateId and,
                // from the lines above, id.
                voucher.templateId = payload.getInt("id")
                voucher.name = payload.getString("name")

                if (!payload.isNull("terms_and_conditions"))
                    voucher.termsAndConditions = payload.getString("terms_and_conditions")

                if (!payload.isNull("type"))
                    voucher.type = payload.getInt("type")

                if (!payload.isNull("description")) {
                    voucher.description = payload.getString("description")
                }

                if (!payload.isNull("picture_url")) {
                    voucher.pictureUrl = payload.getString("picture_url")
                }

                if (!payload.isNull("landscape_picture_url")) {
                    voucher.landscapePictureUrl =
                        payload.getString("landscape_picture_url")
                }

                if (!payload.isNull("instructions")) {
                    voucher.instructions = payload.getString("instructions")
                }

                if (!payload.isNull("extra_data")) {
                    val extraDataJson = payload.getJSONObject("extra_data")

                    if (extraDataJson.has("ordering_system")) {
                        if (extraDataJson.has("agl")) {
                            voucher.redemptionChannelValue =
                                RedemptionChannel.OFFLINE_AND_ONLINE.ordinal
                        } else {
                            voucher.redemptionChannelValue = RedemptionChannel.ONLINE.ordinal
                        }

                        val orderingSystemJson = extraDataJson.getJSONObject("ordering_system")

                        if (orderingSystemJson.has("variant_code")) {
                            voucher.variantCode = orderingSystemJson.get("variant_code").toString()
                        }
                    } else if (extraDataJson.has("agl")) {
                        voucher.redemptionChannelValue = RedemptionChannel.OFFLINE.ordinal
                    }
                }
            }

            realm.insertOrUpdate(voucher)

            return voucher
        }

        /**
         * Returns an unmanaged RealmList of the copies that were built; the rows themselves are
         * already written by createFromPayload.
         */
        @Throws(JSONException::class)
        fun createFromPayloads(
            realm: Realm,
            responses: JSONArray
        ): RealmList<Voucher> {
            val vouchers = RealmList<Voucher>()

            // A malformed element throws JSONException and stops the loop. Elements before it have
            // already gone through realm.insertOrUpdate.
            for (i in 0 until responses.length()) {
                vouchers.add(createFromPayload(realm, responses.getJSONObject(i)))
            }

            return vouchers
        }

        /**
         * The filter keeps only rows whose stored snapshot is VALID. Any voucher that has expired
         * since its last sync still passes until statusOrdinal is rewritten.
         */
        fun findActiveValid(): RealmResults<Voucher> {
            return Realm.getDefaultInstance()
                .where(Voucher::class.java)
                .equalTo("active", true)
                .equalTo("statusOrdinal", Status.VALID.ordinal)
                .findAll()
                .sort("id", Sort.DESCENDING)
                .sort("statusOrdinal")
                .sort("redemptionChannelValue", Sort.DESCENDING)
        }

        /**
         * Asks for HTML terms, images in the named sizes and the single merchant slug. The
         * response is handled asynchronously by SyncCallback.
         */
        fun fetchVouchers(context: Context, listener: ApiCallback) {
            val options = JSONObject()
            options.put("use_html_terms_and_conditions", true)
            options.put("image_size", "size_800")
            options.put("landscape_image_size", "size_600x300")
            options.put("merchant_slugs", listOf("burger-king"))

            StampsApiRequest
                .buildGetRequest(context, "v2/vouchers/", options)
                .getAsJSONObject(SyncCallback(context, listener))
        }

        /**
         * Connects the network reply to the Realm rebuild and then passes the raw response on to
         * the caller's ApiCallback.
         */
        class SyncCallback(private val context: Context, private val listener: ApiCallback) :
            ResponseListener {
            override fun onResponse(response: JSONObject) {
                // The sync timestamp is saved before parsing, so it is recorded even if
                // applySyncResult throws.
                ParticipationHelper.saveCurrentTimestamp(context, "vouchers")

                val realm = Realm.getDefaultInstance()

                // executeTransaction commits all the steps together. The realm is closed before
                // the listener runs, so the listener sees committed data.
                realm.executeTransaction { applySyncResult(realm, response) }
                realm.close()

                listener.onResponse(response)
            }

            override fun onError(e: ANError?) {
                // A null error throws NullPointerException here, and the listener is then never
                // told.
                BaseApiRequest.handleError(context, e!!)

                listener.onError(e)
            }

            companion object {
                /**
                 * Expects both "assigned" and "birthday" arrays; getJSONArray throws when either
                 * one is missing. Must run inside a write transaction on realm.
                 */
                fun applySyncResult(
                    realm: Realm,
                    response: JSONObject
                ) {
                    // Every row starts as inactive, so only the vouchers in this response, and
                    // whose is_active is true, survive deleteInactive at the end.
                    realm.where(Voucher::class.java).findAll().setBoolean("active", false)

                    // The int type field is compared with Type.SIGNUP's ordinal, which is 4.
                    // Signup vouchers re-inserted below get their statusOrdinal recomputed.
                    realm
                        .where(Voucher::class.java)
                        .equalTo("type", Type.SIGNUP.ordinal)
                        .findAll()
                        .setInt("statusOrdinal", Status.USED.ordinal)

                    // Assigned vouchers
                    val assigned = response.getJSONArray("assigned")
                    // These writes go through Realm.getDefaultInstance() rather than the realm
                    // parameter.
                    createFromPayloads(Realm.getDefaultInstance(), assigned)

                    // Birthday vouchers
                    val birthday = response.getJSONArray("birthday")
                    createFromPayloads(Realm.getDefaultInstance(), birthday)

                    // Removes vouchers absent from both arrays, along with those the payload sent
                    // with is_active false.
                    deleteInactive(realm)
                }
            }
        }
    }

    /**
     * Ordinals are stored in statusOrdinal and used in queries, so reordering these constants
     * changes the meaning of rows already saved.
     */
    enum class Status(private val value: String) {
        NULL("null"),
        VALID("Valid"),
        USED("Used"),
        EXPIRED("Expired"),
        INACTIVE("Inactive");
    }

    /**
     * The server's integer type is matched against these ordinals, for example SIGNUP is 4, so the
     * order must follow the server's numbering.
     */
    enum class Type(private val value: String) {
        NULL("null"),
        CROSS_PROMOTION("Cross Promotion"),
        REGULAR("Regular Voucher"),
        PROMOTION("Promotion"),
        SIGNUP("Signup"),
        BIRTHDAY("Birthday Voucher"),
        MEMBER_GET_MEMBER("Member Get Member"),
        PREGENERATED("Pregenerated");
    }

    /**
     * The ordinal is stored in redemptionChannelValue. OFFLINE is 0, which is also the value a
     * voucher with no channel data ends up with.
     */
    enum class RedemptionChannel(private val value: String) {
        OFFLINE("Offline"),
        OFFLINE_AND_ONLINE("Offline and Online"),
        ONLINE("Online");
    }
}
