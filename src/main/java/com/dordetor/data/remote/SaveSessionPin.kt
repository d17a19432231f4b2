/*
 * Stores the session PIN string in a DataStore edit without changing it.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.remote.SettingsStore.Keys.SESSION_PIN

/** Persist the encrypted session PIN. */
internal fun MutablePreferences.saveSessionPin(encryptedPin: String) {
    this[SESSION_PIN] = encryptedPin
}
