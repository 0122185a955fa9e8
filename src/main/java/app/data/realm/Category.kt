/*
 * Stores product categories in Realm and refreshes them from a JSON array. fromJsonArray first
 * flags every stored category inactive, then passes each element to fromJson. fromJson marks that
 * category active and upserts it by id. Categories missing from the new array therefore stay
 * inactive rather than being deleted. Both steps write to the realm, so callers must already be
 * inside a write transaction.
 */
package app.data.realm

import android.content.Context
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

open class Category: RealmObject() {

    /**
     * Key used by copyToRealmOrUpdate, so a category with an existing id replaces the stored row.
     */
    @PrimaryKey
    var id:Int = 0

    var name:String? = ""

    var image:String? = null

    var position:Int = 0

    var level:Int = 0

    var parentId:Int = 0


    var isActive:Boolean = false


    companion object {
        fun fromJsonArray(context: Context, realm: Realm,jsonArray: JSONArray): RealmList<Category> {
            // mark every stored category inactive before the fresh ones are saved
            var items = realm.where(Category::class.java).findAll()
            items.setBoolean("isActive",false)

            var result  = RealmList<Category>()
            // An empty array makes the range 0..-1, which is empty, so nothing is added but every
            // stored category is still left inactive.
            for (i in 0..(jsonArray.length() - 1)){
                var oneObject = jsonArray.getJSONObject(i)
                result.add(fromJson(realm,oneObject))
            }

            return result
        }

        fun fromJson(realm: Realm,response: JSONObject):Category{
            val item = Category()
            item.updateId(response.getInt("id"))
            item.updateName(response.getString("name"))
            item.updatePosition(response.getInt("position"))
            item.updateLevel(response.getInt("level"))
            item.updateActive(true)

            // isNull is also true when the key is absent, so parentId then keeps its default of 0.
            if (!response.isNull("parentID")){
                item.updateParentId(response.getInt("parentID"))
            }

            if (!response.isNull("image")){
                item.updateImage(response.getString("image"))
            }
            // The returned item is the unmanaged instance, not the copy Realm stored.
            realm.copyToRealmOrUpdate(item)

            return item
        }
    }

    fun updateId(id: Int) {
        this.id = id
    }

    fun updateName(name: String?) {
        this.name = name
    }

    fun updateImage(image: String?) {
        this.image = image
    }

    fun updatePosition(position: Int) {
        this.position = position
    }

    fun updateLevel(level: Int) {
        this.level = level
    }

    fun updateParentId(parentId: Int) {
        this.parentId = parentId
    }

    fun updateActive(active: Boolean) {
        this.isActive = active
    }


    fun getCategoryId(): Int {
        return id
    }

    fun getCategoryName(): String? {
        return name
    }

}
