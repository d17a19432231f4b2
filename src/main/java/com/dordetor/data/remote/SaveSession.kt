/*
 * Copies an auth response into a DataStore edit with one key per field; signOut removes these same
 * keys, plus PHOTO_URI.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.local.DatabaseKeyManager
import com.dordetor.data.remote.SettingsStore.Keys.DISPLAY_NAME
import com.dordetor.data.remote.SettingsStore.Keys.EMAIL
import com.dordetor.data.remote.SettingsStore.Keys.FIRST_NAME
import com.dordetor.data.remote.SettingsStore.Keys.JWT
import com.dordetor.data.remote.SettingsStore.Keys.LAST_NAME
import com.dordetor.data.remote.SettingsStore.Keys.PHONE
import com.dordetor.data.remote.SettingsStore.Keys.PLAYER_ID
import com.dordetor.data.remote.SettingsStore.Keys.ROLES
import com.dordetor.data.remote.SettingsStore.Keys.TEAM_ID
import com.dordetor.data.remote.SettingsStore.Keys.TITLE
import com.dordetor.data.remote.SettingsStore.Keys.TOKEN_EXPIRES_AT
import com.dordetor.data.remote.SettingsStore.Keys.USER_ID

/** Save login session from auth response. */
internal fun MutablePreferences.saveSession(
    encryptedJwt: String,
    expiresAt: Long,
    auth: AuthResponse,
) {
    // The token and its expiry are stored exactly as the caller passes them.
    this[JWT] = encryptedJwt
    this[TOKEN_EXPIRES_AT] = expiresAt
    this[USER_ID] = auth.userId
    // Email, first name, last name and phone go through DatabaseKeyManager.encryptString; the
    // other fields are stored as given.
    this[EMAIL] = DatabaseKeyManager.encryptString(auth.email)
    // A null field becomes "" rather than being skipped, so the key is always overwritten and
    // never keeps a value from an earlier login.
    this[FIRST_NAME] = DatabaseKeyManager.encryptString(auth.firstName ?: "")
    this[LAST_NAME] = DatabaseKeyManager.encryptString(auth.lastName ?: "")
    this[DISPLAY_NAME] = auth.displayName
    this[PHONE] = DatabaseKeyManager.encryptString(auth.phone ?: "")
    this[TITLE] = auth.title ?: ""
    // The roles are joined into one string: ["coach", "admin"] becomes "coach,admin", and an empty
    // list becomes "".
    this[ROLES] = auth.roles.joinToString(",")
    this[TEAM_ID] = auth.teamId ?: ""
    this[PLAYER_ID] = auth.playerId ?: ""
}
