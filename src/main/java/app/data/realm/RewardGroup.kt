/*
 * Syncs reward groups in Realm from a JSON array. upsertAll updates stored groups in place, builds
 * new ones for unknown ids, writes them all and then deletes every group left inactive. fromJson
 * and updateFromJson fill the same fields with the same defaults, so a missing key gives an empty
 * string, false or 0. The finders use the passed Realm or fall back to the default instance.
 */
package app.data.realm

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reward group stored in Realm and filled from its JSON form.
 */
open class RewardGroup : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var name: String? = ""
    var isActive: Boolean = true
    var imageUrl: String? = ""
    var landscapeImageUrl: String? = ""
    var description: String? = ""
    var position: Int = 0

    companion object RewardGroupFactory {
        fun fromJson(response: JSONObject): RewardGroup {
            return RewardGroup().apply {
                id = response.getInt("id")
                name = response.optString("name", "")
                // A missing is_active gives false, so upsertAll deletes such a group at the end
                // even though it was in the response.
                isActive = response.optBoolean("is_active", false)
                imageUrl = response.optString("image_url", "")
                landscapeImageUrl = response.optString("landscape_image_url", "")
                description = response.optString("description", "")
                position = response.optInt("position", 0)
            }
        }

        /**
         * Changes the passed object in place and keeps its id. For a stored group, this must run
         * inside a write transaction.
         */
        fun updateFromJson(existingRewardGroup: RewardGroup, response: JSONObject): RewardGroup {
            return existingRewardGroup.apply {
                name = response.optString("name", "")
                isActive = response.optBoolean("is_active", false)
                imageUrl = response.optString("image_url", "")
                landscapeImageUrl = response.optString("landscape_image_url", "")
                description = response.optString("description", "")
                position = response.optInt("position", 0)
            }
        }

        /**
         * Needs a write transaction on realm. For responses [{id 1, is_active true}, {id 2}],
         * group 1 is updated or created and kept. Group 2 is written and then deleted because its
         * isActive is false, and any stored group with another id is deleted too.
         */
        fun upsertAll(realm: Realm, responses: JSONArray) :
            RealmList<RewardGroup> {
                // Groups missing from the response stay inactive and are deleted at the end
                realm.where(RewardGroup::class.java).findAll().setBoolean("isActive", false)

                val ids = ArrayList<Int>()
            for (i in 0 until responses.length()) {
                ids.add(responses.getJSONObject(i).getInt("id"))
            }

            // One query fetches all stored groups named in the response, keyed by id for lookup in
            // the loop below.
            val existingGroupMap = findByIds(ids.toTypedArray(), realm).associateBy{ it.id }
            val updatedGroups = RealmList<RewardGroup>()
            for (i in 0 until responses.length()) {
                val response = responses.getJSONObject(i)
                val existingGroup = existingGroupMap[response.getInt("id")]
                if (existingGroup != null) {
                    updatedGroups.add(updateFromJson(existingGroup, response))
                } else {
                    updatedGroups.add(fromJson(response))
                }
            }
            realm.insertOrUpdate(updatedGroups)
            // Removes both groups absent from the response and groups the response itself marked
            // inactive.
            realm.where(RewardGroup::class.java).equalTo("isActive", false).findAll().deleteAllFromRealm()
            return updatedGroups
        }

                fun findAllActive(realm: Realm? = null): RealmResults<RewardGroup> {
                    val targetRealm = realm ?: Realm.getDefaultInstance()
                    return targetRealm.where(RewardGroup::class.java).equalTo("isActive", true).findAll()
                }

        /**
         * A null realm falls back to the default instance.
         */
        fun findByIds(ids: Array<Int>, realm: Realm?): RealmResults<RewardGroup> {
            val targetRealm = realm ?: Realm.getDefaultInstance()
            return targetRealm.where(RewardGroup::class.java).`in`("id", ids).findAll()
        }
    }
}
