/*
 * Removes the signed-in user's keys from a DataStore edit, leaving the league, theme, telemetry,
 * webhook and PIN keys in place.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.remote.SettingsStore.Keys.DISPLAY_NAME
import com.dordetor.data.remote.SettingsStore.Keys.EMAIL
import com.dordetor.data.remote.SettingsStore.Keys.FIRST_NAME
import com.dordetor.data.remote.SettingsStore.Keys.JWT
import com.dordetor.data.remote.SettingsStore.Keys.LAST_NAME
import com.dordetor.data.remote.SettingsStore.Keys.PHONE
import com.dordetor.data.remote.SettingsStore.Keys.PHOTO_URI
import com.dordetor.data.remote.SettingsStore.Keys.PLAYER_ID
import com.dordetor.data.remote.SettingsStore.Keys.ROLES
import com.dordetor.data.remote.SettingsStore.Keys.TEAM_ID
import com.dordetor.data.remote.SettingsStore.Keys.TITLE
import com.dordetor.data.remote.SettingsStore.Keys.TOKEN_EXPIRES_AT
import com.dordetor.data.remote.SettingsStore.Keys.USER_ID

/** Sign-out: clear the session data. */
internal fun MutablePreferences.signOut() {
    // Each removal is a plain map removal, so it also runs when no session was ever saved.
    remove(JWT)
    remove(TOKEN_EXPIRES_AT)
    remove(USER_ID)
    remove(EMAIL)
    remove(FIRST_NAME)
    remove(LAST_NAME)
    remove(DISPLAY_NAME)
    remove(PHONE)
    remove(TITLE)
    remove(ROLES)
    remove(TEAM_ID)
    remove(PLAYER_ID)
    // PHOTO_URI is cleared here even though saveSession never writes it, while SESSION_PIN stays
    // set.
    remove(PHOTO_URI)
}
