/*
 * Reads game settings from PreferenceStore under the same keys RemoteConfigManager.saveGameConfig
 * writes. Each read builds a new PreferenceStore. The Fragment variants use context!! and so throw
 * NullPointerException when read while the fragment is detached.
 */
package app.util

import android.app.Activity
import androidx.fragment.app.Fragment

val Fragment.tabIndex: String
    get() = PreferenceStore(context!!).getString("tabIndex")

val Fragment.howToPlayPage: String
    get() = PreferenceStore(context!!).getString("howToPlayPage")

val Activity.gameStartPage: String
    get() = PreferenceStore(this).getString("gameStartPage")

val Activity.gameResultPage: String
    get() = PreferenceStore(this).getString("gameResultPage")

val Activity.isDarkTheme: Boolean
    get() = PreferenceStore(this).getBoolean("isDarkTheme")

val Fragment.isDarkTheme: Boolean
    get() = PreferenceStore(context!!).getBoolean("isDarkTheme")
