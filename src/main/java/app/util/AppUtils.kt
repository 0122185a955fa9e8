/*
 * Stateless helpers: amount formatting with '.' grouping, package checks, keyboard control, map
 * marker bitmaps, clipboard copies with toasts, name splitting, Branch objects and screen
 * brightness control. The three brightness methods share state through PreferenceStore keys
 * "brightnessMode" and "lastBrightness". saveAndMaxBrightness must run before restoreBrightness,
 * because the restore reads the values the save recorded. Writing Settings.System values needs the
 * write-settings permission, which canWriteSettings reports.
 */
package app.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import io.branch.indexing.BranchUniversalObject
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

object AppUtils {

    /**
     * Rounds to the nearest Int before formatting, so decimals never appear: 1234567.6 becomes
     * 1234568 and prints as "1.234.568". Kotlin's roundToInt throws for NaN and clamps values
     * beyond the Int range.
     */
    fun formatWholeAmount(amount: Double): String {
        val myFormatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
        val symbol = myFormatter.decimalFormatSymbols
        symbol.groupingSeparator = '.'
        // getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
        // the copy is set back on the formatter.
        myFormatter.decimalFormatSymbols = symbol
        return myFormatter.format(amount.roundToInt())
    }

    /**
     * Formats integer values
     * @param amount
     */
    fun formatIntegerAmount(amount: Int): String {
        // Uses the same dot-grouping formatter as formatWholeAmount without rounding, e.g. 25000
        // gives "25.000" and -1500 gives "-1.500".
        val myFormatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
        val symbol = myFormatter.decimalFormatSymbols
        symbol.groupingSeparator = '.'
        myFormatter.decimalFormatSymbols = symbol
        return myFormatter.format(amount)
    }

    /**
     * Checks if a specific package is enabled/installed
     * @param packageName the package to be checked
     * @param packageManager the package manager
     * @return true if the package is installed and enabled, false if not
     */
    fun isPackageEnabled(packageName: String, packageManager: PackageManager): Boolean {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed. An
        // installed but disabled package reaches the enabled flag and returns false.
        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            return applicationInfo.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * Shows the soft keyboard
     */
    fun showKeyboard(activity: Activity, view: View) {
        // Focus is requested first so the input method has a focused view to attach to before
        // showSoftInput is called.
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Draws the drawable into a width×height ARGB_8888 bitmap and wraps it with BitmapDescriptorFactory.fromBitmap. Returns
     * null when ContextCompat.getDrawable yields no drawable.
     */
    fun createDrawableDescriptor(
        context: Context, @DrawableRes id: Int,
        width: Int, height: Int
    ): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(context, id)

        if (drawable != null) {
            // Bounds must be set before draw, because a drawable paints only inside its bounds,
            // which start out empty. Width and height must be positive, or createBitmap throws.
            drawable.setBounds(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        return null
    }

    fun canWriteSettings(context: Context): Boolean {
        // Settings.System.canWrite exists only from API 23. Below that the write-settings
        // permission is granted at install, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return Settings.System.canWrite(context)
    }

    /**
     * Capitalizes the first letter of each space-separated word
     */
    fun capitalizeWords(text: String): String = text
        .split(" ")
        .map { word -> word.capitalize() }
        .joinToString(separator = " ")

    /**
     * The context must be an Activity, or the cast throws ClassCastException. "code" is only the
     * clip's label, and the copied text is the code argument.
     */
    fun copyCodeToClipboard(code: String, context: Context) {
        val activity = context as Activity
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("code", code)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Code successfully copied", Toast.LENGTH_LONG).show()
    }

    /**
     * Same steps as copyCodeToClipboard, with the clip labelled "vaNumber" and its own toast text.
     */
    fun copyVaNumber(context: Context, vaNumber: String) {
        val activity = context as Activity
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("vaNumber", vaNumber)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Virtual number successfully copied", Toast.LENGTH_LONG).show()
    }

    /**
     * The canonical identifier is the key that Branch uses for this content. Title and description
     * are display metadata.
     */
    fun createBranchObject(title: String, description: String, canonicalID: String): BranchUniversalObject {
        return BranchUniversalObject()
            .setCanonicalIdentifier(canonicalID)
            .setTitle(title)
            .setContentDescription(description)
    }

    /**
     * The soft input is hidden for the window that the given view belongs to. Flag 0 applies no
     * extra hide conditions.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * With no space the whole string is returned, e.g. "Ann Lee" gives "Ann". A leading space
     * makes the first token empty, so " Ann" gives "".
     */
    fun getFirstName(name: String): String {
        if (!name.contains(" ")) return name
        return name.split(" ")[0]
    }

    /**
     * Returns the second space-separated token, e.g. "Ann Mary Lee" gives "Mary". With no space
     * the whole name is returned.
     */
    fun getLastName(name: String): String? {
        if (!name.contains(" ")) return name
        return name.split(" ")[1]
    }

    fun restoreBrightness(activity: Activity){
        val store = PreferenceStore(activity)
        val brightness = store.getInt("lastBrightness")

        // A stored 0 is treated as nothing to restore, and the current level is left unchanged.
        if (brightness != 0) {
            setScreenBrightness(activity, brightness)
        }

        val lightMode = store.getInt("brightnessMode")
        // 1 is the value of Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC. Automatic mode is
        // switched back on only if it was saved as on, and otherwise the manual mode set by
        // saveAndMaxBrightness stays.
        if (lightMode == 1) {
            Settings.System.putInt(
                activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
        }
        // The window then follows the system level again.
        val attr = activity.window.attributes
        attr.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = attr
    }

    /**
     * Writes both the system setting (0–255) and this window's override, so the current screen
     * changes at once. For example, 255 becomes 1.0f and 128 becomes about 0.502f.
     */
    fun setScreenBrightness(activity: Activity, brightnessValue: Int) {
        Settings.System.putInt(
            activity.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS, brightnessValue
        )
        val attr = activity.window.attributes
        attr.screenBrightness = brightnessValue / 255.0f
        activity.window.attributes = attr
    }

    /**
     * The order matters: the mode is saved before it is forced to manual, and the level is saved
     * before setScreenBrightness(255) overwrites it. If the mode setting cannot be read, the
     * method returns before anything changes.
     */
    fun saveAndMaxBrightness(activity: Activity) {
        val store = PreferenceStore(activity)
        try {
            store.putInt("brightnessMode", Settings.System.getInt(
                activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            ))
        } catch (e: Settings.SettingNotFoundException) {
            return
        }
        Settings.System.putInt(
            activity.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        // If the level cannot be read it defaults to 0, which restoreBrightness then treats as
        // nothing to restore.
        store.putInt("lastBrightness", Settings.System.getInt(
             activity.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS, 0))
        setScreenBrightness(activity, 255)
    }

    /**
     * Formats Double values
     */
    fun formatAmountWithDots(amount: Double): String {
        // Identical to formatWholeAmount. Ties round toward positive infinity, so 1999.5 prints as
        // "2.000".
        val myFormatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
        val symbol = myFormatter.decimalFormatSymbols
        symbol.groupingSeparator = '.'
        myFormatter.decimalFormatSymbols = symbol
        return myFormatter.format(amount.roundToInt())
    }
}
