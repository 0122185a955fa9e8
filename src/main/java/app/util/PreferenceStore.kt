package app.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(context: Context) {

    private val preferences: SharedPreferences
    /**
     * A single editor is shared by every put and clearAll. Each of those commits synchronously.
     */
    private val editor: SharedPreferences.Editor

    init {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    fun clearAll() {
        editor.clear().commit()
    }


    fun remove(s: String) {
        // Unlike the other writes, this uses a fresh editor and applies asynchronously.
        preferences.edit().remove(s).apply()
    }

    fun putBoolean(s: String, value: Boolean) {
        editor.putBoolean(s, value)
        editor.commit()
    }

    fun getBoolean(s: String): Boolean {
        return preferences.getBoolean(s, false)
    }

    fun putInt(s: String, value: Int) {
        editor.putInt(s, value)
        editor.commit()
    }

    fun getInt(s: String): Int {
        return preferences.getInt(s, 0)
    }

    fun putLong(s: String, value: Long) {
        editor.putLong(s, value)
        editor.commit()
    }

    fun getLong(s: String): Long {
        return preferences.getLong(s, 0)
    }

    /**
     * Doubles are stored as floats, so 0.1 reads back as 0.10000000149011612.
     */
    fun getDouble(key: String) = preferences.getFloat(key, 0f).toDouble()

    fun putDouble(key: String, value: Double) {
        editor.putFloat(key, value.toFloat())
        editor.commit()
    }

    fun getString(s: String): String {
        // A missing key reads as "".
        return preferences.getString(s, "")!!
    }

    fun putString(s: String, value: String) {
        editor.putString(s, value)
        editor.commit()
    }

    fun getPreferences(): SharedPreferences {
        return preferences
    }
}
