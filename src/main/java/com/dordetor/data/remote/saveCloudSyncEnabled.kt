/*
 * Records the cloud sync toggle as a boolean in mutable preferences.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveCloudSyncEnabled(enabled: Boolean) {
  this[SettingsStore.Keys.CLOUD_SYNC_ENABLED] = enabled
}
