/*
 * Extension helpers for text spans, views, formatting, dialogs and the store link. The span
 * helpers copy a TextView's current text into a SpannableString, mark the first occurrence of each
 * phrase and set the result back. The loading-dialog helpers share the file-private activeDialog,
 * so each show dismisses the previous dialog first. The number, date and phone helpers format
 * values for Indonesia.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Paint
import android.location.Location
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import burgerking.id.android.R
import burgerking.id.android.dialogs.ConfirmationDialog
import burgerking.id.android.dialogs.DialogMarker
import burgerking.id.android.dialogs.LoadingDialog
import com.google.android.gms.maps.model.LatLng
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each pair is a phrase in the text and its click handler. Only the first occurrence of each
 * phrase is linked.
 */
fun TextView.setClickableLinks(vararg links: Pair<String, View.OnClickListener>) {
    // Building a SpannableString from the current text keeps the spans it already has, so repeated
    // calls add to them.
    val spannableString = SpannableString(this.text)
    // The font is loaded once and shared by every link span.
    val font = ResourcesCompat.getFont(context, R.font.flamesans_regular)!!

    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val buffer = (widget as TextView).text

                // Resets the selection so the tapped span stays unhighlighted. The cast holds
                // because the text is set as SPANNABLE below.
                Selection.setSelection(buffer as Spannable, 0)

                widget.invalidate()

                link.second.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)

                ds.isUnderlineText = false
                ds.typeface = font
            }
        }

        // Searches the current text, so each phrase must appear in it.
        val start = this.text.indexOf(link.first)

        spannableString.setSpan(clickableSpan, start, start + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Taps reach the ClickableSpans only with this movement method.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Works like setClickableLinks but only changes the font, with no click handling or movement
 * method.
 */
fun TextView.highlightTexts(vararg highlitedTexts: String) {
    val spannableString = SpannableString(this.text)

    val font = ResourcesCompat.getFont(context, R.font.flame_regular)!!

    for (highlitedText in highlitedTexts) {
        val start = this.text.indexOf(highlitedText)

        spannableString.setSpan(TypefaceSpan(font), start, start + highlitedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun TextView.strikeThrough() {
    // The OR keeps the other paint flags that are already set.
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun View.show() { visibility = View.VISIBLE }

/**
 * GONE also frees the view's layout space, unlike INVISIBLE.
 */
fun View.hide() { visibility = View.GONE }

/**
 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to
 * 26.
 */
fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Date?.formatDate(format: String): String? {
    if (this == null) return null

    // An empty format falls back to day, short month, year and 12-hour time in Indonesian.
    if (format != "") return SimpleDateFormat(format, Locale("in", "ID")).format(this)

    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale("in", "ID"))

    return simpleDateFormat.format(this)
}

/**
 * String.format uses the default locale, so "%.2f" with 1.5 gives "1.50" or "1,50" depending on
 * the device.
 */
fun Float.format(format: String): String = String.format(format, this)

/**
 * For example, 08123 becomes +628123 and 8123 becomes +628123. Spaces and dashes are kept.
 */
fun String.normalizePhone(): String {
    // An empty string becomes "+62".
    return when {
            startsWith("+62") -> this

            startsWith("0") -> "+62" + this.drop(1)

            else -> "+62$this"
    }
}

fun LatLng.toLocation(name: String): Location {
    // The name becomes the Location's provider. Only latitude and longitude are set.
    val location = Location(name)

    location.latitude = this.latitude
    location.longitude = this.longitude

    return location
}

/**
 * Math.rint rounds half to even, so 2.5 gives 2 and 3.5 gives 4. id-ID groups with dots, so
 * 1234567.0 gives 1.234.567.
 */
fun formatIdr(value: Double): String {
    val numberFormat = NumberFormat.getInstance(Locale.forLanguageTag("id-ID"))


    return numberFormat.format(Math.rint(value))
}

/**
 * Rounds like formatIdr and adds the "Rp " prefix: 1234567.4 gives "Rp 1.234.567".
 */
fun formatRupiah(value: Double): String {
    val numberFormat = NumberFormat.getInstance(Locale.forLanguageTag("id-ID"))

    return "Rp " + numberFormat.format(Math.rint(value))
}

fun AppCompatActivity.showConfirmationDialog(titleText: String? = null, descriptionText: String? = null, highlitedDescriptionText: String? = null, positiveButtonText: String? = null, negativeButtonText: String? = null, cancelable: Boolean = true, listener: DialogMarker? = null) {
    val confirmationDialog = ConfirmationDialog.newInstance(ConfirmationDialog.ConfirmationData(titleText, descriptionText, highlitedDescriptionText, positiveButtonText, negativeButtonText, cancelable), listener)

    // Cancelability is set on the fragment as well as passed in the data.
    confirmationDialog.isCancelable = cancelable
    // A newly created fragment has no tag yet, so the dialog is added without one.
    confirmationDialog.show(supportFragmentManager, confirmationDialog.tag)
}

/**
 * One loading dialog is shared across all contexts. Showing a new one dismisses the previous one
 * first.
 */
private var activeDialog: LoadingDialog? = null

/**
 * Extension calls are resolved by static type. A receiver declared as Activity gets this version,
 * with its isFinishing check, and any other Context gets the version below.
 */
fun Activity.showDialog() {
    try {
        dismissDialog()
    } catch (exception: Throwable) {
        // A failure while dismissing the previous dialog is ignored.
    }

    // On a finishing activity the old dialog is still dismissed, but no new one is shown.
    if (isFinishing) return

    val dialog = LoadingDialog(this)
    activeDialog = dialog
    dialog.show()
}

fun Context.showDialog() {
    try {
        dismissDialog()
    } catch (exception: Throwable) {
        // A failure while dismissing the previous dialog is ignored.
    }

    // Here an IllegalStateException from creating or showing the dialog is caught. Other
    // exceptions propagate.
    try {
        // activeDialog is set before show, so it keeps the dialog even when show throws.
        val dialog = LoadingDialog(this)
        activeDialog = dialog
        dialog.show()
    } catch (exception: IllegalStateException) {
        // The dialog is simply not shown.
    }
}

fun Activity.dismissDialog() {
    activeDialog?.dismissSafely()
}

/**
 * Does the same as the Activity version, and both act on the one shared dialog.
 */
fun Context.dismissDialog() {
    activeDialog?.dismissSafely()
}

fun Activity.openPlayStore() {
    val uri = Uri.parse("market://details?id=$packageName")

    val goToMarket = Intent(Intent.ACTION_VIEW, uri)

    // Limits the intent to the Play Store app. If that is absent, the web listing opens instead.
    goToMarket.setPackage("com.android.vending")

    try {
        startActivity(goToMarket)
    } catch (exception: ActivityNotFoundException) {
        // The fallback intent has no package set, so any app that handles https links, such as a
        // browser, can open it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
