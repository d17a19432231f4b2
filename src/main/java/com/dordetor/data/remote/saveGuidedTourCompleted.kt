/*
 * Stores the guided tour flag; false is written as a value, not removed.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveGuidedTourCompleted(completed: Boolean) {
  this[SettingsStore.Keys.HAS_SEEN_GUIDED_TOUR] = completed
}
