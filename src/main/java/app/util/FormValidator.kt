/*
 * Stateless checks for form input: an age threshold on a birthday and minimum trimmed text length
 * on text views.
 */
package app.util

import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.Calendar
import java.util.Date

/**
 * Holds reusable form validation methods
 */
object FormValidator {

    /**
     * Milliseconds are truncated to whole units at each step, using 365-day years. A result of at
     * least 12 years passes, and a future birthday gives a negative value and fails.
     */
    fun isAdult(birthday: Calendar): Boolean {
        val diff = Date().time - birthday.time.time
        val seconds = diff / 1000
        val minutes: Long = seconds / 60
        val hours: Long = minutes / 60
        val days = hours / 24
        val years = days / 365
        return years >= 12
    }

    /**
     * EditText is a TextView, so both branches read text the same way. Any other view type throws
     * ClassCastException, and whitespace-only text counts as length 0.
     */
    fun hasMinLength(view: View, length: Int): Boolean {
        if (view is EditText){
            return view.text.trim().length >= length
        }
        return (view as TextView).text.trim().length >= length
    }

    fun hasNonEmptyText(view: View): Boolean {
        return hasMinLength(view, 1)
    }
}
