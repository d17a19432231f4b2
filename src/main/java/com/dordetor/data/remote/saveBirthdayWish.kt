/*
 * Stores the already encoded wish string unchanged under its JSON key.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveBirthdayWish(encoded: String) {
  this[SettingsStore.Keys.BIRTHDAY_WISH_JSON] = encoded
}
