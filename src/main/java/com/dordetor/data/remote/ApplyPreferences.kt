/*
 * Writes display preferences into a DataStore edit, normalizing both values before they are
 * stored.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.remote.SettingsStore.Keys.PREFERRED_LEAGUE
import com.dordetor.data.remote.SettingsStore.Keys.THEME_MODE

internal fun MutablePreferences.applyPreferences(
    preferredLeague: String,
    themeMode: String,
) {
    this[PREFERRED_LEAGUE] = preferredLeague.trim()
    // The match ignores case, so "LIGHT" stores "light"; any other value, including an empty one,
    // stores "dark".
    this[THEME_MODE] = if (themeMode.equals("light", ignoreCase = true)) "light" else "dark"
}
