/*
 * Fetches Firebase Remote Config, activates it, copies chosen values into PreferenceStore, and
 * then tells the caller through FetchCallback. fetchConfig sets a 3600-second minimum fetch
 * interval and starts fetchAndActivate. Its completion listener hands off to onConfigFetched. That
 * method saves the order fee text, the share-voucher pair and the game settings only when the task
 * succeeded, and it calls onComplete in every case. saveGameConfig is public, so game settings can
 * also be written from a JSONObject obtained elsewhere.
 */
package app.util

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.json.JSONException
import org.json.JSONObject

/**
 * The callback fires asynchronously from the task's completion listener, after fetchConfig has
 * already returned.
 */
object RemoteConfigManager {
    fun fetchConfig(context: Context, callback: FetchCallback) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettingsAsync(settings)

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onConfigFetched(context, remoteConfig, callback, task)
            }
    }

    private fun onConfigFetched(context: Context, remoteConfig: FirebaseRemoteConfig, callback: FetchCallback, task: Task<*>) {
        if (task.isSuccessful) {
            val prefs = PreferenceStore(context)
            // Saved before the JSON values, so a parse failure below leaves this value stored.
            val orderFeeText = remoteConfig.getString("orderFeeText")
            prefs.putString("orderFeeText", orderFeeText)

            // The JSONObject constructor and getInt or getString throw JSONException on malformed
            // text or a missing key. The rest of that value is then skipped; the others and the
            // callback still run.
            try {
                val shareDynamicLinkVoucher = JSONObject(remoteConfig.getString("enableDynamicLinkShareVoucher"))
                // Writes happen one by one: if voucher_id parses but share_description is missing,
                // shareVoucherId is saved and the old description stays.
                prefs.putInt("shareVoucherId", shareDynamicLinkVoucher.getInt("voucher_id"))
                prefs.putString("shareVoucherDescription", shareDynamicLinkVoucher.getString("share_description"))
            } catch (e: JSONException) {
            }

            try {
                val game = JSONObject(remoteConfig.getString("event"))
                saveGameConfig(context, game)
            } catch (e: JSONException) {
            }
        }
        // The callback runs whether or not the fetch succeeded
        callback.onComplete()
    }

    /**
     * Throws JSONException at the first missing or mistyped key, leaving earlier keys written: a
     * missing gameStartPage updates tabIndex and howToPlayPage but not the last three. Called from
     * onConfigFetched, that exception is caught.
     */
    fun saveGameConfig(context: Context, data: JSONObject) {
        val prefs = PreferenceStore(context)
        prefs.putString("tabIndex", data.getString("tabIndex"))
        prefs.putString("howToPlayPage", data.getString("howToPlayPage"))
        prefs.putString("gameStartPage", data.getString("gameStartPage"))
        prefs.putString("gameResultPage", data.getString("gameResultPage"))
        prefs.putBoolean("isDarkTheme", data.getBoolean("isDarkTheme"))
    }

    /**
     * onComplete has an empty default body, so an implementation may leave it out.
     */
    interface FetchCallback {
        fun onComplete() {}
    }
}
