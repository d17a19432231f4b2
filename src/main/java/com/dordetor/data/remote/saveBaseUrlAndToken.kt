/*
 * Stores both strings as given under the base URL and token keys, without validation.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveBaseUrlAndToken(normalized: String, encryptedToken: String) {
  this[SettingsStore.Keys.BASE_URL] = normalized
  this[SettingsStore.Keys.TOKEN] = encryptedToken
}
