/*
 * Wraps the app's private SharedPreferences file named "preferences" with typed getters and
 * setters. Each instance creates one editor and reuses it, and every put commits synchronously.
 * Getters return false, 0, 0.0 or an empty string when a key is missing.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(context: Context) {

    private val preferences: SharedPreferences
    /**
     * Shared by every put and by clearAll. Each of those commits at once, so no staged change
     * stays on the editor between calls.
     */
    private val editor: SharedPreferences.Editor

    init {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    fun clearAll() {
        editor.clear().commit()
    }


    fun remove(key: String) {
        // Uses a fresh editor and apply(), so unlike the other writers this removal is written to
        // disk asynchronously.
        preferences.edit().remove(key).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    fun putLong(key: String, value: Long) {
        editor.putLong(key, value)
        editor.commit()
    }

    fun getLong(key: String): Long {
        return preferences.getLong(key, 0)
    }

    /**
     * Doubles are stored as Float, so precision is lost: 0.1 reads back as 0.10000000149011612.
     */
    fun getDouble(key: String) = preferences.getFloat(key, 0f).toDouble()

    fun putDouble(key: String, value: Double) {
        editor.putFloat(key, value.toFloat())
        editor.commit()
    }

    fun getString(key: String): String {
        // The "" default keeps the non-null assertion from failing when the key is missing.
        return preferences.getString(key, "")!!
    }

    fun putString(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun getPreferences(): SharedPreferences {
        return preferences
    }
}
