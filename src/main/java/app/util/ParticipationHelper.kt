/*
 * Keeps per-key cooldown timestamps in PreferenceStore and checks whether the user may play the
 * game. saveCurrentTimestamp and isCooldownElapsed share a key name, and OrderPreferences uses the
 * "inventories" key for the cart. checkCanParticipate fetches "home", stores the daily limit and
 * remaining shakes from its "game" object, and then calls the listener.
 */
package app.util

import android.content.Context
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import java.util.Date

/**
 * Cooldown timestamps, one PreferenceStore long per key, and the game eligibility check.
 */
object ParticipationHelper {

    interface ApiCallback {
        fun onResponse(response: JSONObject)
        fun onError(anError: ANError?)
    }

    interface ParticipationListener {
        fun onCanParticipate(response: JSONObject)
        fun onError()
        fun onLimitReached()
    }

    fun saveCurrentTimestamp(context: Context, key: String) {
        PreferenceStore(context).putLong(key, Date().time)
    }

    /**
     * Milliseconds of the last save; 0 when the key was never saved.
     */
    fun getSavedTimestamp(context: Context, key: String): Long = PreferenceStore(context).getLong(key)

    /**
     * True once more than the given seconds have passed since the last save, and for a key never
     * saved.
     */
    fun isCooldownElapsed(context: Context, key: String, seconds: Int): Boolean =
        Date().time > getSavedTimestamp(context, key) + seconds * 1000L

    /**
     * Reads the game state of "home", the same object HomeFragment stores, and refreshes the
     * stored shake counts before calling the listener.
     */
    fun checkCanParticipate(context: Context, listener: ParticipationListener) {
        BaseApiRequest.buildGetRequest(context, "home", null).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                // A missing or null "game" reports an error and leaves the stored counts
                // untouched.
                if (response.isNull("game")) return listener.onError()
                val game = response.getJSONObject("game")
                val prefs = PreferenceStore(context)
                // The counts are read as doubles and truncated, so 3.0 is stored as 3. The limit
                // is stored before the branch, so both outcomes refresh it.
                prefs.putInt("dailyParticipationLimit", game.getDouble("daily_participation_limit").toInt())
                if (game.getBoolean("can_participate")) {
                    prefs.putInt("shakesRemaining", game.getDouble("available_participation").toInt())
                    listener.onCanParticipate(response)
                } else {
                    // When the user cannot play, the remaining count is forced to 0 whatever the
                    // server sent.
                    prefs.putInt("shakesRemaining", 0)
                    listener.onLimitReached()
                }
            }

            override fun onError(anError: ANError) {
                // A failed request changes no stored values.
                listener.onError()
            }
        })
    }
}
