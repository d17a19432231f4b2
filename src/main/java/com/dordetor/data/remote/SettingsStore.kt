package com.dordetor.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64

internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "dordetor_settings")

const val DEFAULT_SERVER_URL = "https://scores.example/score"

/**
 * A game is "today" if it's currently live, or scheduled on or before the current LOCAL
 * calendar date (compared in the device's local timezone).
 *
 * A missing or blank start time counts as today. If the date can't be parsed, the first
 * ten characters are compared against today's date string instead.
 */
fun isTodayGame(scheduledStartUtc: String?, status: String): Boolean {
    if (status.equals("LIVE", ignoreCase = true) || status.equals("IN_PROGRESS", ignoreCase = true)) return true
    if (scheduledStartUtc.isNullOrBlank()) return true
    return try {
        val gameDate = Instant.parse(scheduledStartUtc).atZone(ZoneId.systemDefault()).toLocalDate()
        !gameDate.isAfter(LocalDate.now())
    } catch (e: Exception) {
        scheduledStartUtc.take(10) <= LocalDate.now().toString()
    }
}

/**
 * A game is "future" if it isn't live and is scheduled after the current local date.
 * Mirrors isTodayGame above but with the opposite date comparison; a missing or blank
 * start time is never future.
 */
fun isFutureGame(scheduledStartUtc: String?, status: String): Boolean {
    if (status.equals("LIVE", ignoreCase = true) || status.equals("IN_PROGRESS", ignoreCase = true)) return false
    if (scheduledStartUtc.isNullOrBlank()) return false
    return try {
        val gameDate = Instant.parse(scheduledStartUtc).atZone(ZoneId.systemDefault()).toLocalDate()
        gameDate.isAfter(LocalDate.now())
    } catch (e: Exception) {
        scheduledStartUtc.take(10) > LocalDate.now().toString()
    }
}

fun normalizeBaseUrl(raw: String): String {
    val trimmed = raw.trim().trimEnd(*charArrayOf())
    if (trimmed.isBlank()) return ""
    if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        return trimmed
    }
    // No scheme given. Decide http vs https from the host before prepending one:
    // localhost or a local network address gets http://, anything else gets https://.
    // A scheme typed explicitly is always kept as is.
    val host = trimmed.split(*charArrayOf()).first().split(*charArrayOf()).first()
    val isLocal = host.equals("localhost", ignoreCase = true) || host == "" ||
        host.startsWith("") || host.startsWith("10.")
    val scheme = if (isLocal) "http://" else "https://"
    return scheme + trimmed
}

/**
 * Reads the expiry out of a JWT's payload (the second, base64url-encoded segment) and
 * returns it as epoch milliseconds. Returns "now + 1 hour" if anything about the token's
 * format is unexpected.
 */
fun parseJwtExpiryEpochMs(token: String): Long {
    return try {
        val parts = token.split(*charArrayOf())
        if (parts.size < 2) return System.currentTimeMillis() + 3_600_000L
        var b64 = parts[1].replace('-', '+').replace('_', '/')
        while (b64.length % 4 != 0) b64 += "="
        val payload = String(Base64.getDecoder().decode(b64), Charsets.UTF_8)
        val exp = Regex("").find(payload)?.groupValues?.get(1)?.toLongOrNull()
        if (exp != null && exp > 0) exp * 1000L else System.currentTimeMillis() + 3_600_000L
    } catch (e: Exception) {
        System.currentTimeMillis() + 3_600_000L
    }
}
