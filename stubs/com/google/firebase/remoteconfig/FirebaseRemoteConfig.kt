// Stand-in for Firebase Remote Config (a config service, not served): the server's values are the ones its operator set, which the backend stand-in hands in from its seed data (Backend.pointAppHere); with none, the app's defaults stay.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private var defaults: Map<String, Any> = emptyMap()

    /**
     * Settings are ignored.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults = HashMap(defaults)
        return Tasks.forResult(null)
    }

    /** What the config server holds (the backend stand-in's seed, or a test's own values); these count as fetched and active. */
    var serverValues: Map<String, Any> = emptyMap()

    /** Completes unsuccessfully while the server holds nothing: the defaults stay active. */
    fun fetchAndActivate(): Task<Boolean> = if (serverValues.isEmpty()) Tasks.forException(noServer()) else Tasks.forResult(true)

    fun fetch(): Task<Void> = if (serverValues.isEmpty()) Tasks.forException(noServer()) else Tasks.forResult(null)

    private fun noServer() = IOException("no Remote Config server: the defaults stay active")

    fun getString(key: String): String = (serverValues[key] ?: defaults[key])?.toString() ?: ""

    /**
     * Accepts fewer true spellings than Remote Config, which also takes t and y.
     */
    fun getBoolean(key: String): Boolean = getString(key).lowercase() in setOf("true", "1", "yes", "on")

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
