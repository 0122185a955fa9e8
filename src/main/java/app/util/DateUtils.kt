/*
 * Date helpers built on Calendar and SimpleDateFormat: text conversion, day boundaries, offsets
 * and Unix seconds. startOfDay, endOfDay and addOffset go through toCalendar, so they work in the
 * default time zone. Server formats and parsing use Locale.US, so digits stay ASCII, while display
 * formats use the Indonesian or the device locale. A new formatter is created on every call, so
 * calls never share a SimpleDateFormat instance.
 */
package app.util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The calendar uses the default time zone and locale.
 */
fun Date.toCalendar() = Calendar.getInstance().also { calendar -> calendar.time = this }

/**
 * The fields are added one after another. DateDiff(day = 1, minute = 90) adds 24 hours and then 90
 * minutes, because Calendar carries the overflow into the hour.
 */
fun Date.addOffset(other: DateDiff): Date {
    val calendar = toCalendar()
    // Days are added as 24-hour blocks, so day = 2 adds 48 hours.
    calendar.add(Calendar.HOUR, other.day * 24)
    calendar.add(Calendar.MINUTE, other.minute)
    calendar.add(Calendar.SECOND, other.second)
    return calendar.time
}

data class DateDiff(val day: Int = 0, val minute: Int = 0, val second: Int = 0)

object DateUtils {

    /**
     * The Indonesian-locale formatting of the Date?.formatDate extension.
     */
    fun formatDate(date: Date?, pattern: String): String? = date.formatDate(pattern)

    /**
     * The server's date form (yyyy-MM-dd), as the birthday is sent.
     */
    fun formatDate(date: Date): String = formatIsoDate(date)

    fun formatIsoDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /**
     * Like formatDate, but in the device's locale; a missing date gives no text.
     */
    fun formatDateLocale(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: ""

    /**
     * Null when the text does not start with a date of the pattern (by default the server's
     * yyyy-MM-dd; a time after it is ignored).
     */
    fun parseDate(text: String, pattern: String = "yyyy-MM-dd"): Date? =
        SimpleDateFormat(pattern, Locale.US).parse(text, ParsePosition(0))

    /**
     * The time of day is zeroed: 14:35:12.250 becomes 00:00:00.000 of the same day.
     */
    fun startOfDay(date: Date): Date = date.toCalendar().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * The last millisecond of the date's day.
     */
    fun endOfDay(date: Date): Date = Date(startOfDay(date).addOffset(DateDiff(day = 1)).time - 1)

    fun startOfToday(): Date = startOfDay(Date())

    /**
     * Fractions are cut off before scaling: 90 gives 90000 ms, and 1.9 gives 1000 ms.
     */
    fun dateFromUnixSeconds(seconds: Number): Date = Date(seconds.toLong() * 1000)

    fun toDate(seconds: Long): Date = dateFromUnixSeconds(seconds)

    fun toDate(text: String): Date? = parseDate(text)
}
