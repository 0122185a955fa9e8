/*
 * Keeps outlets as Realm objects, fills them from server JSON and queries them for listing and
 * distance display. fetchStores sends the request, and StoreFetchCallback hands the "stores" array
 * to storesFromJson inside one write transaction. That method marks every stored outlet inactive,
 * re-inserts each outlet in the response through storeFromJson (which sets it active), then
 * deletes whatever stayed inactive, so the table matches the latest response. The list queries
 * keep active outlets, leave out id 1 and filter by area and, optionally, a case-insensitive name
 * fragment.
 */
package burgerking.id.android.models

import android.content.Context
import android.location.Location
import com.androidnetworking.error.ANError
import app.data.realm.StoreHours
import io.realm.Case
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import app.network.ResponseListener
import org.json.JSONArray
import org.json.JSONObject
import app.util.JsonUtils.hasNonNullKey
import app.util.OrderingApi
import app.util.ParticipationHelper

open class Store : RealmObject() {

    /**
     * Because id is the primary key, insertOrUpdate in storeFromJson replaces a stored outlet with
     * the same id instead of adding a second row.
     */
    @PrimaryKey
    private var id: Int = 0
    /**
     * storeFromJson assigns this only when display_name or name is non-empty.
     */
    private lateinit var name: String
    private var code: String? = null
    private var address: String? = null
    private var phone: String? = null
    /**
     * Both null and 0.0 count as "no coordinate" in distanceFrom, while the coordinate queries
     * below compare only against 0.0.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Sync marker: storesFromJson clears it on every row, and storeFromJson sets it again for each
     * outlet in the response.
     */
    private var isActive: Boolean = false
    private var area: String? = null
    private var province: String? = null

    /**
     * Realm computes this from the StoreHours rows whose store field points at this outlet, so it
     * is never assigned here.
     */
    @LinkingObjects("store")
    private val hours: RealmResults<StoreHours>? = null

    fun getId(): Int = id
    fun getName(): String = name
    fun getCode(): String? = code
    fun getAddress(): String? = address
    fun getPhone(): String? = phone
    fun getLatitude(): Double? = latitude
    fun getLongitude(): Double? = longitude
    fun getHoursList(): RealmResults<StoreHours>? = hours

    fun getArea(): String? = area

    /**
     * Returns -1 when there is no location or a coordinate is missing or exactly 0.0, since 0.0
     * is read as "no coordinates". Otherwise it returns metres, or kilometres when asked, e.g. 2500 m gives
     * 2.5.
     */
    fun distanceFrom(location: Location?, metric: Metric = Metric.METER): Float {
        val distance: Float
        // Checking each coordinate separately means an outlet on the equator or the prime meridian
        // also gets -1.
        if (location == null || (latitude ?: 0.0) == 0.0 || (longitude ?: 0.0) == 0.0) {
            distance = -1f
        } else {
            val outletLocation = Location("OutletLocation")

            outletLocation.latitude = latitude ?: 0.0
            outletLocation.longitude = longitude ?: 0.0

            val distanceTo = location.distanceTo(outletLocation)

            // Only a real distance is converted; -1 marks a missing location
            distance = if (metric == Metric.KILOMETER)
                distanceTo / 1000
            else
                distanceTo
        }

        return distance
    }

    enum class Metric(private val value: Int, private val display: String) {
        METER(1, "M"),
        KILOMETER(2, "Km")
    }

    /**
     * Setter methods
     */

    fun assignId(id: Int) {
        this.id = id
    }

    fun assignCode(code: String?) {
        this.code = code
    }

    fun assignName(name: String) {
        this.name = name
    }

    fun assignAddress(address: String?) {
        this.address = address
    }

    fun assignPhone(phone: String?) {
        this.phone = phone
    }

    fun assignLatitude(latitude: Double?) {
        this.latitude = latitude
    }

    fun assignLongitude(longitude: Double?) {
        this.longitude = longitude
    }

    fun assignArea(area: String?) {
        this.area = area
    }

    fun assignProvince(province: String?) {
        this.province = province
    }

    fun assignActive(active: Boolean) {
        this.isActive = active
    }

    /**
     * Reads this object's own realm and area, so it needs a managed Store. An empty keyword, or
     * one that matches no name, gives every active outlet in the area, e.g. a keyword that matches
     * nothing returns the full area list.
     */
    fun findStoresByKeyword(keyword: String): RealmResults<Store> {
        val defaultFilteredOutlets = realm.where(Store::class.java)
                .notEqualTo("id", 1)
                .equalTo("isActive", true)
                .equalTo("area", area)
                .findAll()

        if (keyword.isEmpty()) {
            return defaultFilteredOutlets
        }

        val keywordTransformedList = realm.where(Store::class.java)
                .notEqualTo("id", 1)
                .equalTo("isActive", true)
                .equalTo("area", area)
                .contains("name", keyword, Case.INSENSITIVE)
                .findAll()

        if (keywordTransformedList.size == 0) {
            return defaultFilteredOutlets
        }

        return realm.where(Store::class.java)
                .notEqualTo("id", 1)
                .equalTo("isActive", true)
                .equalTo("area", area)
                .contains("name", keyword, Case.INSENSITIVE)
                .findAll()
    }

    companion object StoreRepository {

        /**
         * Unlike findStoresByKeyword there is no fallback, so a keyword with no match gives an
         * empty result.
         */
        fun queryStores(area: String, keyword: String = ""): RealmResults<Store> {
            return if (keyword.isEmpty()) {
                Realm.getDefaultInstance().where(Store::class.java)
                        .notEqualTo("id", 1)
                        .equalTo("isActive", true)
                        .equalTo("area", area)
                        .findAll()
            } else {
                Realm.getDefaultInstance().where(Store::class.java)
                        .notEqualTo("id", 1)
                        .equalTo("isActive", true)
                        .equalTo("area", area)
                        .contains("name", keyword, Case.INSENSITIVE)
                        .findAll()
            }
        }

        /**
         * No isActive or id filter, so any stored outlet can be returned; null when the id is
         * absent.
         */
        fun findById(id: Int): Store? {
            return Realm.getDefaultInstance().where(Store::class.java)
                    .equalTo("id", id)
                    .findFirst()
        }

        /**
         * Only sends the request; storing the result and notifying apiCallback happen in
         * StoreFetchCallback.
         */
        suspend fun fetchStores(context: Context, merchant: Int, apiCallback: ParticipationHelper.ApiCallback) {
            val body = JSONObject()
            body.put("merchant", merchant)
            body.put("include_store_hours", true)
            body.put("include_operating_hours", true)

            OrderingApi.buildGetRequest(context, "stores/", body).getAsJSONObject(StoreFetchCallback(apiCallback, context))
        }

        /**
         * Must run inside a write transaction because of insertOrUpdate. A key that is missing or
         * null leaves the default null, so re-fetching an outlet without, say, "phone" clears a
         * phone number stored earlier.
         */
        fun storeFromJson(realm: Realm, response: JSONObject): Store {
            val store = Store()
            store.assignId(response.getInt("id"))

            if (hasNonNullKey(response, "code")) {
                store.assignCode(response.getString("code"))
            }

            /**
             * Prefer display_name as the store name, fall back to name
             */
            when {
                hasNonNullKey(response, "display_name") &&
                        response.getString("display_name").isNotEmpty() ->
                    store.assignName(response.getString("display_name"))
                hasNonNullKey(response, "name") &&
                        response.getString("name").isNotEmpty() ->
                    store.assignName(response.getString("name"))
            }

            if (hasNonNullKey(response, "address")) {
                store.assignAddress(response.getString("address"))
            }

            if (hasNonNullKey(response, "phone")) {
                store.assignPhone(response.getString("phone"))
            }

            if (hasNonNullKey(response, "latitude")) {
                store.assignLatitude(response.getDouble("latitude"))
            }

            if (hasNonNullKey(response, "longitude")) {
                store.assignLongitude(response.getDouble("longitude"))
            }

            when {
                hasNonNullKey(response, "regency") &&
                        response.getString("regency").isNotEmpty() ->
                    store.assignArea(response.getString("regency"))
                hasNonNullKey(response, "area") &&
                        response.getString("area").isNotEmpty() ->
                    store.assignArea(response.getString("area"))
            }

            if (hasNonNullKey(response, "province")) {
                store.assignProvince(response.getString("province"))
            }

            // operating_hours takes precedence; hours is read only when operating_hours is missing
            // or null.
            if (hasNonNullKey(response, "operating_hours")) {
                StoreHours.fromJsonArray(realm, response.getJSONArray("operating_hours"), store)
            } else if (hasNonNullKey(response, "hours")) {
                StoreHours.fromJsonArray(realm, response.getJSONArray("hours"), store)
            }
            // Without this the outlet would stay inactive and storesFromJson would delete it again
            // at the end.
            store.assignActive(true)

            realm.insertOrUpdate(store)
            return store
        }

        /**
         * Example: with outlets 5, 6 and 7 stored and a response holding 5 and 6, all three are
         * marked inactive, 5 and 6 are re-activated, and 7 is deleted. An empty array deletes
         * every stored outlet.
         */
        fun storesFromJson(realm: Realm, responses: JSONArray): RealmList<Store> {
            // Mark every store inactive; the ones in the response are re-activated
            realm.where(Store::class.java)
                    .findAll().setBoolean("isActive", false)
            val stores = RealmList<Store>()

            for (i in 0 until responses.length()) {
                val storeData = responses.getJSONObject(i)
                val store = storeFromJson(realm, storeData)
                stores.add(store)
            }

            // Runs only after the whole array has been read, so an outlet in the response is never
            // deleted between the two steps.
            realm.where(Store::class.java)
                    .equalTo("isActive", false)
                    .findAll()
                    .deleteAllFromRealm()

            return stores
        }

        /**
         * Get all active stores
         */
        fun getActiveStores(): RealmResults<Store> {
            return Realm.getDefaultInstance().where(Store::class.java)
                    .notEqualTo("id", 1)
                    .equalTo("isActive", true)
                    .findAll()
        }

        /**
         * Get all outlets without any coordinate data
         */
        fun findOutletsWithoutCoordinates(): RealmResults<Store> {
            // Starting from getActiveStores keeps the id 1 and inactive exclusions, and both
            // coordinates must be exactly 0.0 to match.
            return getActiveStores().where()
                    .equalTo("latitude", 0.0)
                    .equalTo("longitude", 0.0)
                    .findAll()
        }

        /**
         * Get all outlets with coordinate data
         */
        fun findOutletsWithCoordinates(): RealmResults<Store> {
            return getActiveStores().where()
                    .notEqualTo("latitude", 0.0)
                    .notEqualTo("longitude", 0.0)
                    .findAll()
        }
    }

    /**
     * Turns a successful store fetch into a local sync, then reports the raw response to the
     * caller's callback.
     */
    class StoreFetchCallback(private val callback: ParticipationHelper.ApiCallback, private val context: Context) : ResponseListener {

        override fun onResponse(response: JSONObject) {
            val realm = Realm.getDefaultInstance()

            // use closes this Realm instance once the transaction has finished, even if it throws.
            realm.use {
                // If parsing throws, the transaction is cancelled and the exception propagates, so
                // the previous outlet table stays and callback.onResponse is not reached.
                realm.executeTransaction { transactionRealm ->
                    val stores = response.getJSONArray("stores")
                    Store.StoreRepository.storesFromJson(transactionRealm, stores)

                    // Saved inside the transaction, so the timestamp is written only when
                    // storesFromJson has finished without error.
                    ParticipationHelper.saveCurrentTimestamp(context, "store-fetch")
                }
            }

            callback.onResponse(response)
        }

        /**
         * Local outlets are not touched on error; the failure is just passed on.
         */
        override fun onError(error: ANError) {
            callback.onError(error)
        }
    }
}
