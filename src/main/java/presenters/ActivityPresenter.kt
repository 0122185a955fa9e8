/*
 * Fetches the user's stamp activities with one GET to the stamps API's "activities/" path and
 * keeps a single copy of them in the default Realm. loadActivities is the only entry point. On
 * success the listener stores the rows, saves the "activities" timestamp through
 * ParticipationHelper and only then calls onActivitiesLoaded, so the view reads rows that are
 * already stored. On a failed request only onLoadError runs: nothing is stored and no timestamp is
 * saved.
 */
package presenters

import android.content.Context
import app.network.ResponseListener
import app.util.ParticipationHelper
import app.util.StampsApiRequest
import burgerking.id.android.models.StampsActivity
import com.androidnetworking.error.ANError
import io.realm.Realm
import org.json.JSONObject

/**
 * Fetches the user's stamp activities from the loyalty API and replaces the stored ones; the view
 * (an activity, used as the context) is told when they are saved or when the request failed.
 */
class ActivityPresenter(val view: ActivityView) {

    interface ActivityView {
        fun onLoadError(anError: ANError)
        fun onActivitiesLoaded()
    }

    fun loadActivities() {
        // The view must also be a Context, or this cast throws a ClassCastException before any
        // request is made.
        val context = view as Context
        StampsApiRequest.buildGetRequest(context, "activities/", null)
                .getAsJSONObject(object : ResponseListener {
                    override fun onError(anError: ANError) {
                        view.onLoadError(anError)
                    }

                    override fun onResponse(response: JSONObject) {
                        // executeTransaction commits or rolls back as one unit, so readers never
                        // see a mix of old and new activities.
                        Realm.getDefaultInstance().executeTransaction { realm ->
                            StampsActivity.replaceAll(realm, response.getJSONArray("activities"))
                        }
                        // The cooldown starts only once the activities are stored.
                        ParticipationHelper.saveCurrentTimestamp(context, "activities")
                        view.onActivitiesLoaded()
                    }
                })
    }
}
