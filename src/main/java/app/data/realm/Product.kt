/*
 * Keeps the product catalog in Realm, syncing it from JSON and deriving display values from stored
 * rows. fromJsonArray first marks every stored product inactive. fromJson then upserts each
 * product in the response with active set true, so products no longer sent stay stored but flagged
 * inactive. Image paths pass through toAbsoluteImageUrl before storage. All writes need an open
 * Realm write transaction.
 */
package app.data.realm

import android.content.Context
import burgerking.id.android.core.Server
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

open class Product : RealmObject() {

    @PrimaryKey
    var id: Int = 0

    lateinit var name: String

    lateinit var code: String

    var image: String? = null

    var thumbnail: String? = null

    var description: String? = null

    var position: Int = 0

    var active: Boolean = false

    var minPrice: Double = 0.0

    var maxPrice: Double = 0.0

    var defaultVariant: Int? = 0

    var packagedProduct: Int? = 0

    // Product whose packagedProduct refers to this product's id
    fun findByPackagedProduct(): Product? {
        // Returns null when no product points here, and only one match is returned if several do.
        return Realm.getDefaultInstance()
                .where(Product::class.java)
                .equalTo("packagedProduct", id)
                .findFirst()
    }

    /**
     * Drops only the first standalone, case-sensitive "MEAL" word, so "CHEESE BURGER MEAL" becomes
     * "CHEESE BURGER", while "Meal" or "MEALS" stay in place. Names without the word come back
     * unchanged.
     */
    fun getDisplayNameWithoutMeal(): String {
        val displayNameSplit = ArrayList<String>()
        displayNameSplit.addAll(name.split(" "))

        return if (displayNameSplit.contains("MEAL")) {
            displayNameSplit.remove("MEAL")
            displayNameSplit.joinToString(" ")
        } else {
            name
        }
    }

    companion object {

        fun fromJson(realm: Realm, response: JSONObject): Product {
            val item = Product()
            item.id = response.getInt("id")
            item.name = response.getString("display_name")
            item.code = response.getString("code")
            item.minPrice = response.getDouble("min_price")
            item.maxPrice = response.getDouble("max_price")
            item.position = response.getInt("position")
            if (!response.isNull("image")) {
                val image = response.getString("image")
                item.image = toAbsoluteImageUrl(image)
            }

            if (!response.isNull("thumbnail")) {
                val thumb = response.getString("thumbnail")
                item.thumbnail = toAbsoluteImageUrl(thumb)
            }

            if (!response.isNull("description")) {
                item.description = response.getString("description")
            }

            if (!response.isNull("default_variant")) {
                item.defaultVariant = response.getInt("default_variant")
            }

            // Unlike the fields above, this checks only that the key is present. When the key is
            // absent, packagedProduct keeps its default of 0.
            if (response.has("packaged_product")) {
                item.packagedProduct = response.getInt("packaged_product")
            }

            // Every product in a response is active, which undoes the reset done in fromJsonArray.
            item.active = true
            realm.insertOrUpdate(item)
            return item
        }

        fun fromJsonArray(context: Context, realm: Realm, jsonArray: JSONArray): RealmList<Product> {
            val all = realm.where(Product::class.java).findAll()
            for (item in all) {
                item.active = false
                realm.insertOrUpdate(item)
            }

            val items = RealmList<Product>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                val product = fromJson(realm, json)
                items.add(product)
            }
            return items
        }

        // Relative image paths are resolved against the server's base address
        fun toAbsoluteImageUrl(image: String): String {
            // URLs already starting with "https" pass through unchanged. Anything else is treated
            // as a path and appended to Server.omniUrl after every "/api/mobile/" occurrence is
            // removed, so a path such as "/img/a.png" is joined directly onto that trimmed base.
            if (image.startsWith("https")) {
                return image
            } else {
                return Server.omniUrl.replace("/api/mobile/", "") + image
            }
        }
    }

}
