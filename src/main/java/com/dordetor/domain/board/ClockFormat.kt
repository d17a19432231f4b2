/*
 * Turns remaining clock milliseconds into display text. The live variant falls back to the
 * minutes:seconds format outside the last minute.
 */
@file:JvmName("ScoreboardDriverKt")

package com.dordetor.domain.board

/** Formats clock milliseconds as `"5:00"` or `"0:42"`. */
fun formatClock(remainingMs: Long): String {
    // Division truncates and negative values clamp to zero, so 59_999 ms shows "0:59" and -500 ms
    // shows "0:00".
    val total = (remainingMs / 1000L).coerceAtLeast(0)
    val minutes = total / 60
    val seconds = total % 60
    return "%d:%02d".format(minutes, seconds)
}

/**
 * Live clock: under a minute (and above zero) it shows seconds and tenths,
 * e.g. `"42.7"`, when [showTenthsBelowMinute] is set; otherwise as [formatClock].
 */
fun formatLiveClock(
    remainingMs: Long,
    showTenthsBelowMinute: Boolean = true,
): String {
    val safeMs = remainingMs.coerceAtLeast(0L)
    // Zero is excluded, so an expired clock reads "0:00". For example, 42_750 ms gives 42 seconds
    // and 750 / 100 = 7 tenths, which shows as "42.7".
    return if (showTenthsBelowMinute && safeMs in 1L until 60_000L) {
        val wholeSeconds = safeMs / 1000L
        val tenths = (safeMs % 1000L) / 100L
        "%d.%d".format(wholeSeconds, tenths)
    } else {
        formatClock(safeMs)
    }
}
