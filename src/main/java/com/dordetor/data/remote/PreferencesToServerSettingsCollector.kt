/*
 * Maps each DataStore Preferences snapshot onto a ServerSettings value and emits it downstream,
 * one emission per upstream snapshot. PreferencesToServerSettingsFlow installs this collector on
 * an upstream Flow<Preferences>. Nine sensitive fields (token, JWT, email, first and last name,
 * phone, session PIN, webhook secret and the HCR API key) go through
 * DatabaseKeyManager.decryptString, while the rest are read as stored, with literal defaults for
 * absent keys. A stored birthday-wish configuration is parsed from JSON.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import com.dordetor.data.local.DatabaseKeyManager
import com.dordetor.data.local.dordeTorJson
import com.dordetor.domain.model.BirthdayWishConfig
import kotlinx.coroutines.flow.FlowCollector

class PreferencesToServerSettingsCollector(
    private val collector: FlowCollector<ServerSettings>,
    private val store: SettingsStore,
) : FlowCollector<Preferences> {
    /**
     * All nine decryptString calls run on every snapshot, even when keys are absent, because a
     * missing key is replaced by an empty string before the call.
     */
    override suspend fun emit(preferences: Preferences) {
        // Booleans and numbers fall back to fixed literals, so a fresh store yields, for example,
        // cloud sync on, a 15-minute idle timeout and a 20.0 spare fee.
        val settings = ServerSettings(
            // A blank URL or the local network address falls back to the default server.
            baseUrl = preferences[SettingsStore.Keys.BASE_URL]?.takeIf {
                // Only that exact string is rejected: the same host with a port or trailing slash
                // is kept as stored, while a value of only spaces becomes DEFAULT_SERVER_URL.
                it.isNotBlank() && it != "http://192.168.1.79"
            } ?: DEFAULT_SERVER_URL,
            token = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.TOKEN] ?: ""),
            jwt = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.JWT] ?: ""),
            userId = preferences[SettingsStore.Keys.USER_ID] ?: "",
            email = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.EMAIL] ?: ""),
            firstName = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.FIRST_NAME] ?: ""),
            lastName = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.LAST_NAME] ?: ""),
            displayName = preferences[SettingsStore.Keys.DISPLAY_NAME] ?: "",
            phone = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.PHONE] ?: ""),
            title = preferences[SettingsStore.Keys.TITLE] ?: "",
            rolesCsv = preferences[SettingsStore.Keys.ROLES] ?: "",
            teamId = preferences[SettingsStore.Keys.TEAM_ID] ?: "",
            playerId = preferences[SettingsStore.Keys.PLAYER_ID] ?: "",
            preferredLeague = preferences[SettingsStore.Keys.PREFERRED_LEAGUE] ?: "All",
            themeMode = preferences[SettingsStore.Keys.THEME_MODE] ?: "dark",
            privacyConsentGiven = preferences[SettingsStore.Keys.PRIVACY_CONSENT_GIVEN] ?: false,
            telemetryEnabled = preferences[SettingsStore.Keys.TELEMETRY_ENABLED] ?: false,
            tokenExpiresAtEpochMs = preferences[SettingsStore.Keys.TOKEN_EXPIRES_AT] ?: 0L,
            cloudSyncEnabled = preferences[SettingsStore.Keys.CLOUD_SYNC_ENABLED] ?: true,
            idleTimeoutMinutes = preferences[SettingsStore.Keys.IDLE_TIMEOUT_MINUTES] ?: 15,
            sessionPin = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.SESSION_PIN] ?: ""),
            webhookEnabled = preferences[SettingsStore.Keys.WEBHOOK_ENABLED] ?: false,
            webhookUrl = preferences[SettingsStore.Keys.WEBHOOK_URL] ?: "",
            webhookSecret = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.WEBHOOK_SECRET] ?: ""),
            sandboxModeEnabled = preferences[SettingsStore.Keys.SANDBOX_MODE_ENABLED] ?: false,
            hasSeenGuidedTour = preferences[SettingsStore.Keys.HAS_SEEN_GUIDED_TOUR] ?: false,
            photoUri = preferences[SettingsStore.Keys.PHOTO_URI] ?: "",
            enforceAffiliateCallUpLimit = preferences[SettingsStore.Keys.ENFORCE_AFFILIATE_LIMIT] ?: true,
            maxAffiliateCallUpGames = preferences[SettingsStore.Keys.MAX_AFFILIATE_GAMES] ?: 10,
            requireDigitalWaiversAndMedical = preferences[SettingsStore.Keys.REQUIRE_WAIVERS_AND_MEDICAL] ?: true,
            enableSpareFeeAndKittyLedger = preferences[SettingsStore.Keys.ENABLE_SPARE_FEE_AND_KITTY] ?: true,
            defaultSpareFeeUsd = preferences[SettingsStore.Keys.DEFAULT_SPARE_FEE_USD] ?: 20.0,
            hcrAssociationId = preferences[SettingsStore.Keys.HCR_ASSOCIATION_ID] ?: "HC-MHA-1001",
            hcrSeasonId = preferences[SettingsStore.Keys.HCR_SEASON_ID] ?: "2026-2027",
            hcrApiKey = DatabaseKeyManager.decryptString(preferences[SettingsStore.Keys.HCR_API_KEY] ?: ""),
            hcrSandboxMode = preferences[SettingsStore.Keys.HCR_SANDBOX_MODE] ?: true,
            birthdayWish = preferences[SettingsStore.Keys.BIRTHDAY_WISH_JSON]
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    // A blank or missing value skips parsing, and any exception from decoding
                    // malformed or mismatched JSON is caught here and turned into null. Both cases
                    // end at a default BirthdayWishConfig() instead of failing the flow.
                    runCatching {
                        dordeTorJson.decodeFromString(BirthdayWishConfig.serializer(), it)
                    }.getOrNull()
                } ?: BirthdayWishConfig(),
            lanSyncHost = preferences[SettingsStore.Keys.LAN_SYNC_HOST] ?: "",
        )
        // Emitting suspends until the downstream collector has handled the value, so the next
        // snapshot is not mapped until then.
        collector.emit(settings)
    }
}
