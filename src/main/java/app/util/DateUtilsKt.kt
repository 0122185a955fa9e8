package app.util

import java.util.Calendar
import java.util.Date

/**
 * The calendar uses the default time zone and locale.
 */
fun Date.toCalendar() = Calendar.getInstance().also { calendar -> calendar.time = this }

fun Date.addOffset(other: DateDiff): Date {
    val calendar = toCalendar()
    // Days are added as 24-hour blocks, so day = 2 adds 48 hours.
    calendar.add(Calendar.HOUR, other.day * 24)
    calendar.add(Calendar.MINUTE, other.minute)
    calendar.add(Calendar.SECOND, other.second)
    return calendar.time
}
