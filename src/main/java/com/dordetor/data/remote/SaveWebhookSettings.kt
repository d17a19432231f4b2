/*
 * Writes all three webhook fields in one DataStore edit, so they change together.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences

import com.dordetor.data.remote.SettingsStore.Keys.WEBHOOK_ENABLED
import com.dordetor.data.remote.SettingsStore.Keys.WEBHOOK_SECRET
import com.dordetor.data.remote.SettingsStore.Keys.WEBHOOK_URL

/** Persist the webhook fields. */
internal fun MutablePreferences.saveWebhookSettings(
    enabled: Boolean,
    url: String,
    encryptedSecret: String,
) {
    this[WEBHOOK_ENABLED] = enabled
    // Only the URL has its surrounding whitespace trimmed; the secret is stored exactly as passed.
    this[WEBHOOK_URL] = url.trim()
    this[WEBHOOK_SECRET] = encryptedSecret
}
