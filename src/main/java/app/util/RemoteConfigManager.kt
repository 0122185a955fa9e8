package app.util

import ab.j_2
import ab.k_2
import android.content.Context
import org.json.JSONObject
import y7.Task

object RemoteConfigManager {
    fun fetchConfig(context: Context, callback: FetchCallback) {
        val remoteConfig = j_2.l()

        val settings = k_2.b_2()
            .d(3600)
            .c()
        remoteConfig.v(settings)

        remoteConfig.i()
            .c { task ->
                onConfigFetched(context, remoteConfig, callback, task)
            }
    }

    private fun onConfigFetched(context: Context, remoteConfig: j_2, callback: FetchCallback, task: Task<*>) {
        // Config values are stored only when the task succeeded. On failure, earlier stored values
        // stay.
        if (task.q()) {
            val prefs = PreferenceStore(context)
            val orderFeeText = remoteConfig.n("orderFeeText")
            // Each value is written as soon as it is read, so a later parse failure keeps the
            // earlier writes.
            prefs.putString("orderFeeText", orderFeeText)

            // The JSONObject constructor and getInt or getString throw JSONException on malformed
            // text or a missing key. The later writes and the callback are then skipped.
            val shareDynamicLinkVoucher = JSONObject(remoteConfig.n("enableDynamicLinkShareVoucher"))
            prefs.putInt("shareVoucherId", shareDynamicLinkVoucher.getInt("voucher_id"))
            prefs.putString("shareVoucherDescription", shareDynamicLinkVoucher.getString("share_description"))

            val game = JSONObject(remoteConfig.n("event"))
            saveGameConfig(context, game)
        }
        // The callback runs whether or not the fetch succeeded
        callback.onComplete()
    }

    /**
     * The key names must match the getters in GamePrefs.kt.
     */
    fun saveGameConfig(context: Context, data: JSONObject) {
        val prefs = PreferenceStore(context)
        prefs.putString("tabIndex", data.getString("tabIndex"))
        prefs.putString("howToPlayPage", data.getString("howToPlayPage"))
        prefs.putString("gameStartPage", data.getString("gameStartPage"))
        prefs.putString("gameResultPage", data.getString("gameResultPage"))
        prefs.putBoolean("isDarkTheme", data.getBoolean("isDarkTheme"))
    }

    interface FetchCallback {
        /**
         * The empty default lets implementers leave onComplete out.
         */
        fun onComplete() {}
    }
}
