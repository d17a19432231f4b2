package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

/** Extension function to clear all local settings. */
internal fun MutablePreferences.clearAllLocalSettings() {
  // Removes every key at once, including the stored token and keys.
  clear()
}
