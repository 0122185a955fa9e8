/*
 * Keeps the signed-in user in PreferenceStore: the session key, the profile fields, the game
 * counts and the last delivery location. openMainAfterLogin saves the session and the user and
 * then starts the main screen. openLoginAfterIntro wipes preferences and Realm data, apart from
 * two preference keys, before starting login. The profile keys written by saveUserData are the
 * ones AnalyticsTracker.profile and updateAnalyticsUserProperties read, so the analytics identity
 * follows the last saved user.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import burgerking.id.android.MainActivity
import burgerking.id.android.activities.auth.login.LoginActivity
import burgerking.id.android.core.App
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.Realm
import org.json.JSONObject
import java.util.Date

/**
 * The signed-in user as kept in PreferenceStore: session key, profile, game counts and the last
 * delivery location.
 */
object UserSessionHelper {

    /**
     * An empty session key means logged out. openLoginAfterIntro clears it.
     */
    fun isLoggedIn(context: Context): Boolean = PreferenceStore(context).getString("sessionKey").isNotEmpty()

    /**
     * Stores the server's user object under the keys that UserProfile and the screens read. The
     * gender arrives as 1 (male) or 2 (female) and is stored as "male" or "female".
     */
    fun saveUserData(context: Context, user: JSONObject) {
        val prefs = PreferenceStore(context)
        // org.json's getInt throws JSONException when "id" is missing or not a number.
        prefs.putInt("userId", user.getInt("id"))
        for (key in listOf("name", "email", "mobile_number", "birthday")) {
            // Missing fields are stored as "", which overwrites any previous user's value instead
            // of keeping it.
            prefs.putString(key, user.getStringOrNull(key) ?: "")
        }
        // Any other value, including a missing gender, is stored as "".
        prefs.putString("gender", when (user.getStringOrNull("gender")) { "1" -> "male"; "2" -> "female"; else -> "" })
    }

    /**
     * Today when no birthday is stored.
     */
    fun getBirthday(context: Context): Date =
        DateUtils.parseDate(PreferenceStore(context).getString("birthday")) ?: Date()

    fun getShakesRemaining(context: Context): Int = PreferenceStore(context).getInt("shakesRemaining")

    fun getDailyParticipationLimit(context: Context): Int = PreferenceStore(context).getInt("dailyParticipationLimit")

    fun getStoreRadius(context: Context): Double = PreferenceStore(context).getDouble("storeRadius")

    fun saveLastOrderLocation(context: Context, address: String, notes: String, latLng: LatLng) {
        // Only one location is kept, and each call replaces it.
        val location = JSONObject()
            .put("address", address)
            .put("notes", notes)
            .put("latitude", latLng.latitude)
            .put("longitude", latLng.longitude)
        PreferenceStore(context).putString("lastOrderLocation", location.toString())
    }

    /**
     * The last delivery location (address, notes, latitude, longitude), or null before the first
     * delivery order.
     */
    fun getLastOrderLocation(context: Context): JSONObject? =
        PreferenceStore(context).getString("lastOrderLocation").takeIf { it.isNotEmpty() }?.let { JSONObject(it) }

    /**
     * The last delivery location when it lies within 50 m of the given point.
     */
    private fun getNearbyOrderLocation(context: Context, latLng: LatLng): JSONObject? {
        val last = getLastOrderLocation(context) ?: return null
        val distance = FloatArray(1)
        // distanceBetween writes the distance in meters into distance[0].
        Location.distanceBetween(latLng.latitude, latLng.longitude, last.getDouble("latitude"), last.getDouble("longitude"), distance)
        // The limit is inclusive: 50.0 m still returns the location, while 50.1 m gives null.
        return if (distance[0] <= 50f) last else null
    }

    /**
     * Each call reads the stored location and measures the distance again.
     */
    fun getNearbyOrderAddress(context: Context, latLng: LatLng): String? = getNearbyOrderLocation(context, latLng)?.getString("address")

    fun getNearbyOrderNotes(context: Context, latLng: LatLng): String? = getNearbyOrderLocation(context, latLng)?.getString("notes")

    /**
     * Saves the session and the response's user, registers for push, and opens the main screen as
     * the only one in a new task, handing on the caller's "variantID" extra.
     */
    fun openMainAfterLogin(activity: Activity, data: JSONObject, sessionKey: String?) {
        // A null key keeps whatever session key is already stored.
        if (sessionKey != null) PreferenceStore(activity).putString("sessionKey", sessionKey)
        saveUserData(activity, data.getJSONObject("user"))
        App.requestFcmToken(activity)

        val intent = Intent(activity, MainActivity::class.java)
        // A caller without the extra hands on 0.
        intent.putExtra("variantID", activity.intent.getIntExtra("variantID", 0))
        // Together, CLEAR_TASK and NEW_TASK remove every earlier activity, so Back cannot return
        // to the login screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    /**
     * Logs out locally: every preference except the intro flag and the chosen server, and all
     * stored data, are dropped before the login screen opens in a new task.
     */
    fun openLoginAfterIntro(activity: Activity) {
        val prefs = PreferenceStore(activity)
        // The server type is read before clearAll and written back only when it was set, so an
        // unset value stays unset.
        val serverType = prefs.getString("serverType")
        prefs.clearAll()
        prefs.putBoolean("close_intro_slider", true)
        if (serverType.isNotEmpty()) prefs.putString("serverType", serverType)
        // deleteAll runs inside one transaction on the default Realm, so all objects are removed
        // together.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }

        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    fun trackSignUpCompleted(context: Context) = AnalyticsTracker.logEvent(context, "sign_up")

    /**
     * CleverTap sends the pushes, so it gets the user's profile.
     */
    fun updatePushUserIdentity(context: Context) = AnalyticsTracker.pushProfile(context)

    fun updateAnalyticsUserProperties(context: Context) {
        val analytics = FirebaseAnalytics.getInstance(context)
        // The id is stored as an int and sent as its string form.
        analytics.setUserId(PreferenceStore(context).getInt("userId").toString())
        // An unknown gender is sent as "".
        analytics.setUserProperty("gender", PreferenceStore(context).getString("gender"))
    }
}
