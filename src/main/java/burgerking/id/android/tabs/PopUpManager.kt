/*
 * Fetches pop-ups from the stamps API at most once per cooldown window, stores them in Realm, and
 * reports back through PopUpCallback. Each outcome (cooldown not elapsed, request error or
 * successful save) ends with onComplete, so callers can continue after it.
 */
package burgerking.id.android.tabs

import android.content.Context
import burgerking.id.android.models.PopUp
import com.androidnetworking.error.ANError
import io.realm.Realm
import app.network.ResponseListener
import org.json.JSONObject
import app.util.BaseApiRequest
import app.util.ParticipationHelper
import app.util.StampsApiRequest

object PopUpManager {
    fun showPopUp(context: Context, callBack: PopUpCallback) {
        // The "popup" key with 60 is checked here and saved in the listener; until it elapses, no
        // request is made.
        if (!ParticipationHelper.isCooldownElapsed(context, "popup", 60)) {
            callBack.onComplete()
            return
        }

        val params = JSONObject()
        params.put("image_size", 2)
        params.put("merchant_id", 1)
        StampsApiRequest.buildGetRequest(context, "pop-ups/get", params).getAsJSONObject(PopUpResponseListener(context, "popup", callBack))
    }

    class PopUpResponseListener(private val context: Context, private val type: String, private val callBack: PopUpCallback) : ResponseListener {
        override fun onError(error: ANError?) {
            BaseApiRequest.handleError(context, error!!)
            callBack.onComplete()
        }

        override fun onResponse(response: JSONObject?) {
            // Stamped only on success, so after an error the next call requests again.
            ParticipationHelper.saveCurrentTimestamp(context, type)
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { transactionRealm -> savePopUps(realm, response, transactionRealm) }
            callBack.onComplete()
        }

        private fun savePopUps(realm: Realm, response: JSONObject?, transactionRealm: Realm) {
            val popUps = response!!.getJSONArray("pop_ups")
            PopUp.createListFromJson(realm, popUps)
        }

    }

    interface PopUpCallback {
        fun onComplete()
    }
}
