/*
 * Stores the idle timeout in minutes, clamped to 0..120, so 200 stores 120.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.ranges.coerceIn

internal fun MutablePreferences.saveIdleTimeout(minutes: Int) {
  this[SettingsStore.Keys.IDLE_TIMEOUT_MINUTES] = minutes.coerceIn(0, 120)
}
