/*
 * Keeps product variants in Realm: syncFromJson turns a JSON array into variants and links each
 * one to stored Product and Category rows looked up by id. fromJson then writes each variant with
 * insertOrUpdate. A sync first marks every stored variant inactive, so only variants in the latest
 * array whose product is known become active again. The companion finders read from the default
 * Realm instance, while findByModifierIds uses the Realm this variant belongs to. Prices are read
 * through getEffectivePrice, where a discounted price of 0.0 means no discount.
 */
package app.data.realm

import android.content.Context
import app.util.hasNonNullKey
import io.realm.Realm
import io.realm.Realm.getDefaultInstance
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Variant of a product stored in Realm and filled from its JSON form.
 */
@RealmClass
open class ProductVariant : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    lateinit var name: String
    lateinit var description: String
    lateinit var code: String
    lateinit var sku: String
    var price: Double = 0.0
    var discountedPrice: Double = 0.0
    var outOfStock: Boolean = false
    var isActive: Boolean = false
    lateinit var groups: RealmList<Category?>
    var product: Product? = null
    /**
     * Id of another variant. It stays 0 when the JSON has no upsized_version or holds null, and
     * findUpsizedVariant looks up a variant by this id.
     */
    var upsizedVersion: Int? = 0
    lateinit var modifierIds: RealmList<Int>

    fun getEffectivePrice(): Double {
        // A zero discountedPrice counts as no discount. With price 25000 and discountedPrice 0.0
        // it returns 25000; with discountedPrice 20000.0 it returns 20000.0.
        return if (discountedPrice != 0.0) discountedPrice else price
    }

    /**
     * Resolves modifierIds through Modifier.findAllByIds on the Realm this variant is stored in,
     * not on the default instance.
     */
    fun findByModifierIds() : RealmResults<Modifier> {
        return Modifier.findAllByIds(realm, modifierIds.toTypedArray())
    }

    /**
     * Returns null when no stored variant has the id held in upsizedVersion.
     */
    fun findUpsizedVariant() : ProductVariant? {
        return getDefaultInstance().where(ProductVariant::class.java).equalTo("id", upsizedVersion).findFirst()
    }

    companion object ProductVariantFactory{
        fun findById(id: Int) :ProductVariant? {
            return getDefaultInstance().where(ProductVariant::class.java).equalTo("id",id).findFirst()
        }

        fun findByProduct(product: Product) :ProductVariant? {
            return getDefaultInstance().where(ProductVariant::class.java).equalTo("product.id",product.id ).findFirst()
        }

        fun findByCode(code: String) :ProductVariant? {
            return getDefaultInstance().where(ProductVariant::class.java).equalTo("code",code ).findFirst()
        }

        /**
         * Keeps only active variants whose linked product has packagedProduct equal to 0. After
         * syncFromJson, these are variants that were present in the last sync.
         */
        fun findAllActive() : RealmResults<ProductVariant> {
            return getDefaultInstance().where(ProductVariant::class.java)
                .equalTo("product.packagedProduct", 0)
                .equalTo("isActive", true)
                .findAll()
        }

        /**
         * Must run inside a write transaction on realm, as insertOrUpdate requires one. The
         * returned object is the unmanaged one built here, not a live Realm copy. isActive is
         * always set true, which undoes syncFromJson's earlier deactivation for this id.
         */
        fun fromJson(realm: Realm,
                     response: JSONObject,
                     product: Product,
                     groups: RealmList<Category?>,
                     modifiers: RealmList<Int>) : ProductVariant {
            return ProductVariant().apply {
                id = response.getInt("id")
                name = response.getString("display_name")
                description = response.getString("description")
                code = response.getString("code")
                sku = response.getString("sku")
                price = response.getDouble("price")
                outOfStock = response.getBoolean("out_of_stock")
                isActive = true
                this.product = product
                this.groups = groups
                this.modifierIds = modifiers
                // Without a usable discounted_price, discountedPrice keeps 0.0, which
                // getEffectivePrice reads as no discount.
                if (response.hasNonNullKey("discounted_price")) {
                    discountedPrice = response.getDouble("discounted_price")
                }
                if (!response.isNull("upsized_version")) {
                    upsizedVersion = response.getInt("upsized_version")
                } 
            }.also { realm.insertOrUpdate(it) }
        }

        fun syncFromJson(realm: Realm, jsonArray: JSONArray) : RealmList<ProductVariant> {
            // Every stored variant is marked inactive first, and fromJson sets isActive back to
            // true for each variant in the array. Variants missing from the array stay stored but
            // inactive.
            realm.where(ProductVariant::class.java).findAll().forEach {
                it.isActive=false
                realm.insertOrUpdate(it)
            }

            // Categories and products are read once into maps keyed by id, so each array entry
            // finds its links without running a query per id.
            val allCategories = getDefaultInstance().where(Category::class.java).findAll()
            val categoriesMap = HashMap<Int, Category>()
            allCategories.forEach {
                categoriesMap[it.id] = it
            }

            val allProducts = getDefaultInstance().where(Product::class.java).findAll()
            val productsMap = HashMap<Int, Product>()
            allProducts.forEach {
                productsMap[it.id] = it
            }

            val parsedVariants = RealmList<ProductVariant>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                val groups = RealmList<Category?>().apply {
                    with (jsonObject.getJSONArray("groups")) {
                        for (j in 0 until length()) {
                            val categoryId = getInt(j)
                            // An unknown category id is skipped: a Realm list holds no null.
                            categoriesMap[categoryId]?.let { add(it) }
                        }
                    }
                }
                val modifierIds = RealmList<Int>().apply {
                    with (jsonObject.getJSONArray("modifiers")) {
                        for (j in 0 until length()) {
                            add(getInt(j))
                        }
                    }
                }

                // Entries whose product_id is not stored are skipped, so they are neither returned
                // nor reactivated.
                val product = productsMap[jsonObject.getInt("product_id")]
                if (product != null) {
                    val variant = fromJson(realm, jsonObject, product, groups, modifierIds)
                    parsedVariants.add(variant)
                }
            }
            return parsedVariants
        }

        /**
         * Builds a fixed set of request parameters for loading variants; store defaults to
         * reference.
         */
        fun buildQueryParams(
            context: Context,
            store: String = "reference"
        ) : JSONObject {
            return JSONObject().apply {
                put("store", store)
                put("merchant", 1)
                put("modifier_photo_size", "size_375x270")
                put("included_fields", "variant, groups_and_modifiers, description")
                put("image_size", "size_600x432_webp")
                put("thumbnail_size", "size_375x270_webp")
            }
        }
    }
}
