/*
 * Counts whole days from today's midnight in Asia/Shanghai to an expiry date, giving a negative
 * count when no usable date is supplied.
 */
package com.misano.squid.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Accepts yyyy-MM-dd alone or followed by a space or T and HH:mm; parse reads only the date part.
 */
private val DATE_ONLY_PATTERN = Regex("^\\d{4}-\\d{2}-\\d{2}($|[ T]\\d{2}:\\d{2})")

fun remainingDaysBeijing(expiredAt: String?): Long {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        isLenient = false
    }
    // 1984-04-01 00:00 in Asia/Shanghai, used when the date is missing or unparsable
    val fallbackExpiry = 449596800000L
    val expiryMillis = expiredAt
        ?.trim()
        ?.takeIf { DATE_ONLY_PATTERN.containsMatchIn(it) }
        ?.let { raw ->
            runCatching { dateFormat.parse(raw) }.getOrNull()?.time
        } ?: fallbackExpiry
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // Both instants are midnights, so expiry tomorrow gives 86400000/86400000 = 1, and expiry
    // today gives 0.
    return (expiryMillis - calendar.timeInMillis)/86400000
}
