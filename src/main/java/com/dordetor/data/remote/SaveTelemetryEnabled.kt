/*
 * Records the telemetry on/off flag in a DataStore edit, replacing any earlier value.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.remote.SettingsStore.Keys.TELEMETRY_ENABLED

/** Persist whether telemetry is enabled. */
internal fun MutablePreferences.saveTelemetryEnabled(enabled: Boolean) {
    this[TELEMETRY_ENABLED] = enabled
}
