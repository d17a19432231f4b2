/*
 * Writes the affiliate limit flag and a clamped game cap into mutable preferences.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.ranges.coerceIn

internal fun MutablePreferences.saveAffiliateCallUpRules(enforce: Boolean, maxGames: Int) {
  this[SettingsStore.Keys.ENFORCE_AFFILIATE_LIMIT] = enforce
  // A cap of 0 stores 1, and 75 stores 50.
  this[SettingsStore.Keys.MAX_AFFILIATE_GAMES] = maxGames.coerceIn(1, 50)
}
