/*
 * Writes the association, season, API key and sandbox flag into mutable preferences.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveHcrSettings(
  associationId: String,
  seasonId: String,
  encryptedKey: String,
  sandboxMode: Boolean,
) {
  // Ids are trimmed, and blank or whitespace-only ids fall back to fixed defaults.
  this[SettingsStore.Keys.HCR_ASSOCIATION_ID] =
    associationId.trim().ifBlank { "HC-MHA-1001" }
  this[SettingsStore.Keys.HCR_SEASON_ID] =
    seasonId.trim().ifBlank { "2026-2027" }
  this[SettingsStore.Keys.HCR_API_KEY] = encryptedKey
  this[SettingsStore.Keys.HCR_SANDBOX_MODE] = sandboxMode
}
