/*
 * Persists the app's settings in a Preferences DataStore and exposes them as flows, alongside
 * standalone helpers that classify game dates, normalize server URLs and read a JWT's expiry.
 * SettingsStore initializes DatabaseKeyManager from its Context, then builds the settings and
 * liveLayout flows from the same DataStore data stream. Writes go either through update, which
 * diffs a transformed ServerSettings against the current one and writes only changed keys, or
 * through save methods that edit a few keys directly. Values such as the token, JWT, PIN, webhook
 * secret and API key pass through DatabaseKeyManager.encryptString before storage. Without a
 * Context, reads yield default objects and no write reaches storage.
 */
package com.dordetor.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey as booleanKey
import androidx.datastore.preferences.core.doublePreferencesKey as doubleKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey as intKey
import androidx.datastore.preferences.core.longPreferencesKey as longKey
import androidx.datastore.preferences.core.stringPreferencesKey as stringKey
import androidx.datastore.preferences.preferencesDataStore
import com.dordetor.data.local.DatabaseKeyManager
import com.dordetor.data.local.dordeTorJson
import com.dordetor.domain.model.BirthdayWishConfig
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

/**
 * The top-level delegate yields a single DataStore for the dordetor_settings file, shared by every
 * SettingsStore built with a Context, so both flows and every writer see the same stored values.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "dordetor_settings")

const val DEFAULT_SERVER_URL = "https://scores.example/score"

/**
 * A game is "today" if it's currently live, or scheduled on or before the current LOCAL
 * calendar date (compared in the device's local timezone).
 *
 * A missing or blank start time counts as today. If the date can't be parsed, the first
 * ten characters are compared against today's date string instead.
 */
fun isTodayGame(scheduledStartUtc: String?, status: String): Boolean {
    // Live or in-progress games count as today whatever their start time, and the status match
    // ignores case, so "live" qualifies too.
    if (status.equals("LIVE", ignoreCase = true) || status.equals("IN_PROGRESS", ignoreCase = true)) return true
    if (scheduledStartUtc.isNullOrBlank()) return true
    return try {
        // The UTC instant is moved into the device zone before its date is taken, so a game at
        // 02:00Z can land on the previous local day west of UTC; any date before today also
        // returns true.
        val gameDate = Instant.parse(scheduledStartUtc).atZone(ZoneId.systemDefault()).toLocalDate()
        !gameDate.isAfter(LocalDate.now())
    } catch (e: Exception) {
        // Reached when Instant.parse throws, for example on a bare yyyy-MM-dd value with no time
        // part; ISO dates sort lexicographically in calendar order, so comparing the ten-character
        // prefix with LocalDate.now().toString() orders them by day.
        scheduledStartUtc.take(10) <= LocalDate.now().toString()
    }
}

/**
 * A game is "future" if it isn't live and is scheduled after the current local date.
 * Mirrors isTodayGame above but with the opposite date comparison; a missing or blank
 * start time is never future.
 */
fun isFutureGame(scheduledStartUtc: String?, status: String): Boolean {
    // Checked first so a live game is never future, even when its scheduled date is later than
    // today.
    if (status.equals("LIVE", ignoreCase = true) || status.equals("IN_PROGRESS", ignoreCase = true)) return false
    if (scheduledStartUtc.isNullOrBlank()) return false
    return try {
        val gameDate = Instant.parse(scheduledStartUtc).atZone(ZoneId.systemDefault()).toLocalDate()
        gameDate.isAfter(LocalDate.now())
    } catch (e: Exception) {
        // Strictly greater, so a fallback prefix equal to today's date is not future; isTodayGame
        // treats that same case as today.
        scheduledStartUtc.take(10) > LocalDate.now().toString()
    }
}

/**
 * Returns "" for blank input; otherwise strips surrounding whitespace and every trailing slash, so
 * " myhost/api// " becomes "myhost/api" before the scheme check.
 */
fun normalizeBaseUrl(raw: String): String {
    val trimmed = raw.trim().trimEnd('/')
    if (trimmed.isBlank()) return ""
    if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        return trimmed
    }
    // No scheme given. Decide http vs https from the host before prepending one:
    // localhost or a local network address gets http://, anything else gets https://.
    // A scheme typed explicitly is always kept as is.
    val host = trimmed.split('/').first().split(':').first()
    val isLocal = host.equals("localhost", ignoreCase = true) || host.startsWith("127.") ||
        host.startsWith("192.168.") || host.startsWith("10.")
    val scheme = if (isLocal) "http://" else "https://"
    return scheme + trimmed
}

/**
 * Reads the expiry out of a JWT's payload (the second, base64url-encoded segment) and
 * returns it as epoch milliseconds. Returns "now + 1 hour" if anything about the token's
 * format is unexpected.
 */
fun parseJwtExpiryEpochMs(token: String): Long {
    return try {
        val parts = token.split('.')
        // A token with no dot has no payload segment to read, so it falls back to one hour
        // (3,600,000 ms) from now.
        if (parts.size < 2) return System.currentTimeMillis() + 3_600_000L
        // JWT segments use the base64url alphabet; '-' and '_' are mapped to '+' and '/' so the
        // standard java.util.Base64 decoder accepts them.
        var b64 = parts[1].replace('-', '+').replace('_', '/')
        // JWT segments drop their '=' padding, and the standard decoder needs a length divisible
        // by four: a 22-character segment gets two '=' appended to reach 24.
        while (b64.length % 4 != 0) b64 += "="
        val payload = String(Base64.getDecoder().decode(b64), Charsets.UTF_8)
        // The payload is scanned with a regex, not parsed as JSON; the first "exp" key followed by
        // digits wins, and a quoted value such as "exp":"123" does not match.
        val exp = Regex("\"exp\"\\s*:\\s*(\\d+)").find(payload)?.groupValues?.get(1)?.toLongOrNull()
        // exp is in seconds, so 1700000000 becomes 1700000000000 ms; a missing or zero exp falls
        // back to one hour from now.
        if (exp != null && exp > 0) exp * 1000L else System.currentTimeMillis() + 3_600_000L
    } catch (e: Exception) {
        // Malformed base64 makes decode throw, and that also lands on the one-hour fallback.
        System.currentTimeMillis() + 3_600_000L
    }
}

@Suppress("KotlinConstantConditions")
open class SettingsStore(
    private val context: Context? = null
) {
    /**
     * Key names are the on-disk identifiers in the DataStore file; renaming a string here leaves
     * values stored under the old name unread.
     */
    internal object Keys {
        val BASE_URL: Preferences.Key<String> = stringKey("iis_base_url")
        val TOKEN: Preferences.Key<String> = stringKey("iis_token")
        val JWT: Preferences.Key<String> = stringKey("jwt")
        val USER_ID: Preferences.Key<String> = stringKey("user_id")
        val EMAIL: Preferences.Key<String> = stringKey("email")
        val FIRST_NAME: Preferences.Key<String> = stringKey("first_name")
        val LAST_NAME: Preferences.Key<String> = stringKey("last_name")
        val DISPLAY_NAME: Preferences.Key<String> = stringKey("display_name")
        val PHONE: Preferences.Key<String> = stringKey("phone")
        val TITLE: Preferences.Key<String> = stringKey("title")
        val ROLES: Preferences.Key<String> = stringKey("roles")
        val TEAM_ID: Preferences.Key<String> = stringKey("team_id")
        val PLAYER_ID: Preferences.Key<String> = stringKey("player_id")
        val PREFERRED_LEAGUE: Preferences.Key<String> = stringKey("preferred_league")
        val THEME_MODE: Preferences.Key<String> = stringKey("theme_mode")
        val PRIVACY_CONSENT_GIVEN: Preferences.Key<Boolean> = booleanKey("privacy_consent_given")
        val TELEMETRY_ENABLED: Preferences.Key<Boolean> = booleanKey("telemetry_enabled")
        val TOKEN_EXPIRES_AT: Preferences.Key<Long> = longKey("token_expires_at")
        val CLOUD_SYNC_ENABLED: Preferences.Key<Boolean> = booleanKey("cloud_sync_enabled")
        val IDLE_TIMEOUT_MINUTES: Preferences.Key<Int> = intKey("idle_timeout_minutes")
        val SESSION_PIN: Preferences.Key<String> = stringKey("session_pin")
        val WEBHOOK_ENABLED: Preferences.Key<Boolean> = booleanKey("webhook_enabled")
        val WEBHOOK_URL: Preferences.Key<String> = stringKey("webhook_url")
        val WEBHOOK_SECRET: Preferences.Key<String> = stringKey("webhook_secret")
        val SANDBOX_MODE_ENABLED: Preferences.Key<Boolean> = booleanKey("sandbox_mode_enabled")
        val HAS_SEEN_GUIDED_TOUR: Preferences.Key<Boolean> = booleanKey("has_seen_guided_tour")
        val PHOTO_URI: Preferences.Key<String> = stringKey("photo_uri")
        val ENFORCE_AFFILIATE_LIMIT: Preferences.Key<Boolean> = booleanKey("enforce_affiliate_limit")
        val MAX_AFFILIATE_GAMES: Preferences.Key<Int> = intKey("max_affiliate_games")
        val REQUIRE_WAIVERS_AND_MEDICAL: Preferences.Key<Boolean> = booleanKey("require_waivers_and_medical")
        val ENABLE_SPARE_FEE_AND_KITTY: Preferences.Key<Boolean> = booleanKey("enable_spare_fee_and_kitty")
        val DEFAULT_SPARE_FEE_USD: Preferences.Key<Double> = doubleKey("default_spare_fee_usd")
        val HCR_ASSOCIATION_ID: Preferences.Key<String> = stringKey("hcr_association_id")
        val HCR_SEASON_ID: Preferences.Key<String> = stringKey("hcr_season_id")
        val HCR_API_KEY: Preferences.Key<String> = stringKey("hcr_api_key")
        val HCR_SANDBOX_MODE: Preferences.Key<Boolean> = booleanKey("hcr_sandbox_mode")
        val BIRTHDAY_WISH_JSON: Preferences.Key<String> = stringKey("birthday_wish_json")
        /**
         * The layout flags have their type inferred as Preferences.Key<Boolean> from booleanKey.
         */
        val LAYOUT_QUICK_TOOLBAR = booleanKey("layout_quick_toolbar")
        val LAYOUT_SHOTS = booleanKey("layout_shots")
        val LAYOUT_FACEOFFS = booleanKey("layout_faceoffs")
        val LAYOUT_PLUS_MINUS = booleanKey("layout_plus_minus")
        val LAYOUT_ZONE_PICKER = booleanKey("layout_zone_picker")
        val LAYOUT_COMMENTARY = booleanKey("layout_commentary")
        val LAYOUT_DISCIPLINE = booleanKey("layout_discipline")
        val LAYOUT_BIG_BUTTON = booleanKey("layout_big_button")
        val LAYOUT_ARENA_GLARE = booleanKey("layout_arena_glare")
        val LAYOUT_HAPTIC = booleanKey("layout_haptic")
        val LAYOUT_KEEP_AWAKE = booleanKey("layout_keep_awake")
        val LAYOUT_AUTO_PAUSE = booleanKey("layout_auto_pause")
        val LAYOUT_CLOCK_LOCK = booleanKey("layout_clock_lock")
        val LAYOUT_SWAP_SIDES = booleanKey("layout_swap_sides")
        val LAYOUT_BASIC_VIEW = booleanKey("layout_basic_view")
        /**
         * Stores LiveLayoutPreferences.sectionOrder as a single comma-joined string, as written by
         * saveLiveLayout.
         */
        val LAYOUT_SECTION_ORDER: Preferences.Key<String> = stringKey("layout_section_order")
        val LAN_SYNC_HOST: Preferences.Key<String> = stringKey("lan_sync_host")
    }

    init {
        // Runs before the property initializers below and before any save method, so
        // DatabaseKeyManager is ready whenever encryptString is called on this store.
        context?.let { DatabaseKeyManager.init(it) }
    }

    /**
     * Read errors from the DataStore go to emitEmptyPreferencesOnIoError inside catch before the
     * mapping stage, which receives this store; with no Context the flow emits one default
     * ServerSettings.
     */
    open val settings: Flow<ServerSettings> =
        (context?.settingsDataStore?.data?.catch { emitEmptyPreferencesOnIoError(it) }
            ?.let { PreferencesToServerSettingsFlow(it, this) }) ?: flowOf(ServerSettings())

    /**
     * Built from the same DataStore stream and error handling as settings, but mapped to
     * live-scoring layout flags; without a Context it emits one default LiveLayoutPreferences.
     */
    open val liveLayout: Flow<LiveLayoutPreferences> =
        (context?.settingsDataStore?.data?.catch { emitEmptyPreferencesOnIoError(it) }
            ?.let { PreferencesToLiveLayoutFlow(it) }) ?: flowOf(LiveLayoutPreferences())

    /**
     * Suspends until settings emits its first value and returns that snapshot; without a Context
     * this is the default ServerSettings.
     */
    open suspend fun current(): ServerSettings = settings.first()

    /**
     * Reads a snapshot, applies the caller's transform, then writes only the fields that differ,
     * normalizing, clamping or encrypting each one on the way in.
     */
    open suspend fun update(transform: (ServerSettings) -> ServerSettings) {
        val existing = current()
        val updated = transform(existing)
        // When there is no Context the transform has already run but nothing is written.
        val safeContext = context ?: return
        val store = safeContext.settingsDataStore ?: return
        // Only keys whose value changed are written back.
        store.edit { mutablePrefs ->
            if (updated.baseUrl != existing.baseUrl) mutablePrefs[Keys.BASE_URL] = normalizeBaseUrl(updated.baseUrl)
            // Changes are detected on the raw values, but the stored value is trimmed and then
            // encrypted; the jwt line below follows the same pattern.
            if (updated.token != existing.token) mutablePrefs[Keys.TOKEN] = DatabaseKeyManager.encryptString(updated.token.trim())
            if (updated.jwt != existing.jwt) mutablePrefs[Keys.JWT] = DatabaseKeyManager.encryptString(updated.jwt.trim())
            if (updated.userId != existing.userId) mutablePrefs[Keys.USER_ID] = updated.userId
            if (updated.email != existing.email) mutablePrefs[Keys.EMAIL] = DatabaseKeyManager.encryptString(updated.email)
            if (updated.firstName != existing.firstName) mutablePrefs[Keys.FIRST_NAME] = DatabaseKeyManager.encryptString(updated.firstName)
            if (updated.lastName != existing.lastName) mutablePrefs[Keys.LAST_NAME] = DatabaseKeyManager.encryptString(updated.lastName)
            if (updated.displayName != existing.displayName) mutablePrefs[Keys.DISPLAY_NAME] = updated.displayName
            if (updated.phone != existing.phone) mutablePrefs[Keys.PHONE] = DatabaseKeyManager.encryptString(updated.phone)
            if (updated.title != existing.title) mutablePrefs[Keys.TITLE] = updated.title
            if (updated.rolesCsv != existing.rolesCsv) mutablePrefs[Keys.ROLES] = updated.rolesCsv
            if (updated.teamId != existing.teamId) mutablePrefs[Keys.TEAM_ID] = updated.teamId
            if (updated.playerId != existing.playerId) mutablePrefs[Keys.PLAYER_ID] = updated.playerId
            if (updated.preferredLeague != existing.preferredLeague) mutablePrefs[Keys.PREFERRED_LEAGUE] = updated.preferredLeague.trim()
            // Any value other than "light" in any case is stored as "dark": "LIGHT" becomes
            // "light", "auto" becomes "dark".
            if (updated.themeMode != existing.themeMode) mutablePrefs[Keys.THEME_MODE] = if (updated.themeMode.equals("light", ignoreCase = true)) "light" else "dark"
            if (updated.privacyConsentGiven != existing.privacyConsentGiven) mutablePrefs[Keys.PRIVACY_CONSENT_GIVEN] = updated.privacyConsentGiven
            if (updated.telemetryEnabled != existing.telemetryEnabled) mutablePrefs[Keys.TELEMETRY_ENABLED] = updated.telemetryEnabled
            if (updated.tokenExpiresAtEpochMs != existing.tokenExpiresAtEpochMs) mutablePrefs[Keys.TOKEN_EXPIRES_AT] = updated.tokenExpiresAtEpochMs
            if (updated.cloudSyncEnabled != existing.cloudSyncEnabled) mutablePrefs[Keys.CLOUD_SYNC_ENABLED] = updated.cloudSyncEnabled
            // Clamped to 0..120, so 500 is stored as 120 and -5 as 0.
            if (updated.idleTimeoutMinutes != existing.idleTimeoutMinutes) mutablePrefs[Keys.IDLE_TIMEOUT_MINUTES] = updated.idleTimeoutMinutes.coerceIn(0, 120)
            if (updated.sessionPin != existing.sessionPin) mutablePrefs[Keys.SESSION_PIN] = DatabaseKeyManager.encryptString(updated.sessionPin.trim())
            if (updated.webhookEnabled != existing.webhookEnabled) mutablePrefs[Keys.WEBHOOK_ENABLED] = updated.webhookEnabled
            if (updated.webhookUrl != existing.webhookUrl) mutablePrefs[Keys.WEBHOOK_URL] = updated.webhookUrl.trim()
            if (updated.webhookSecret != existing.webhookSecret) mutablePrefs[Keys.WEBHOOK_SECRET] = DatabaseKeyManager.encryptString(updated.webhookSecret.trim())
            if (updated.sandboxModeEnabled != existing.sandboxModeEnabled) mutablePrefs[Keys.SANDBOX_MODE_ENABLED] = updated.sandboxModeEnabled
            if (updated.hasSeenGuidedTour != existing.hasSeenGuidedTour) mutablePrefs[Keys.HAS_SEEN_GUIDED_TOUR] = updated.hasSeenGuidedTour
            if (updated.photoUri != existing.photoUri) mutablePrefs[Keys.PHOTO_URI] = updated.photoUri
            if (updated.enforceAffiliateCallUpLimit != existing.enforceAffiliateCallUpLimit) mutablePrefs[Keys.ENFORCE_AFFILIATE_LIMIT] = updated.enforceAffiliateCallUpLimit
            // Clamped to 1..50, so 0 is stored as 1 and 80 as 50.
            if (updated.maxAffiliateCallUpGames != existing.maxAffiliateCallUpGames) mutablePrefs[Keys.MAX_AFFILIATE_GAMES] = updated.maxAffiliateCallUpGames.coerceIn(1, 50)
            if (updated.requireDigitalWaiversAndMedical != existing.requireDigitalWaiversAndMedical) mutablePrefs[Keys.REQUIRE_WAIVERS_AND_MEDICAL] = updated.requireDigitalWaiversAndMedical
            if (updated.enableSpareFeeAndKittyLedger != existing.enableSpareFeeAndKittyLedger) mutablePrefs[Keys.ENABLE_SPARE_FEE_AND_KITTY] = updated.enableSpareFeeAndKittyLedger
            // Clamped to 0.0..200.0, so 250.0 is stored as 200.0.
            if (updated.defaultSpareFeeUsd != existing.defaultSpareFeeUsd) mutablePrefs[Keys.DEFAULT_SPARE_FEE_USD] = updated.defaultSpareFeeUsd.coerceIn(0.0, 200.0)
            if (updated.hcrAssociationId != existing.hcrAssociationId) mutablePrefs[Keys.HCR_ASSOCIATION_ID] = updated.hcrAssociationId.trim()
            if (updated.hcrSeasonId != existing.hcrSeasonId) mutablePrefs[Keys.HCR_SEASON_ID] = updated.hcrSeasonId.trim()
            if (updated.hcrApiKey != existing.hcrApiKey) mutablePrefs[Keys.HCR_API_KEY] = DatabaseKeyManager.encryptString(updated.hcrApiKey.trim())
            if (updated.hcrSandboxMode != existing.hcrSandboxMode) mutablePrefs[Keys.HCR_SANDBOX_MODE] = updated.hcrSandboxMode
            if (updated.lanSyncHost != existing.lanSyncHost) mutablePrefs[Keys.LAN_SYNC_HOST] = updated.lanSyncHost.trim()
            // BirthdayWishConfig is compared by equality and stored as JSON encoded with
            // dordeTorJson.
            if (updated.birthdayWish != existing.birthdayWish) {
                mutablePrefs[Keys.BIRTHDAY_WISH_JSON] = dordeTorJson.encodeToString(
                    BirthdayWishConfig.serializer(),
                    updated.birthdayWish
                )
            }
        }
    }

    /**
     * Encodes to JSON before touching the DataStore, then hands the string to the saveBirthdayWish
     * extension on the preferences; no write happens without a Context.
     */
    suspend fun saveBirthdayWish(config: BirthdayWishConfig) {
        val encoded = dordeTorJson.encodeToString(BirthdayWishConfig.serializer(), config)
        context?.settingsDataStore?.edit { it.saveBirthdayWish(encoded) }
    }

    suspend fun saveHcrSettings(
        associationId: String,
        seasonId: String,
        apiKey: String,
        sandboxMode: Boolean
    ) {
        // Only the API key is trimmed and encrypted here; associationId, seasonId and sandboxMode
        // are passed to the extension as given.
        val encryptedKey = DatabaseKeyManager.encryptString(apiKey.trim())
        context?.settingsDataStore?.edit { it.saveHcrSettings(associationId, seasonId, encryptedKey, sandboxMode) }
    }

    suspend fun saveAffiliateCallUpRules(
        enforce: Boolean,
        maxGames: Int = 10
    ) {
        // maxGames defaults to 10 when the caller leaves it out.
        context?.settingsDataStore?.edit { it.saveAffiliateCallUpRules(enforce, maxGames) }
    }

    /**
     * defaultSpareFeeUsd defaults to 20.0 when the caller leaves it out.
     */
    suspend fun saveLeagueComplianceAndKittyRules(
        requireWaiversAndMedical: Boolean,
        enableSpareFeeAndKitty: Boolean,
        defaultSpareFeeUsd: Double = 20.0
    ) {
        context?.settingsDataStore?.edit {
            it.saveLeagueComplianceAndKittyRules(
                requireWaiversAndMedical,
                enableSpareFeeAndKitty,
                defaultSpareFeeUsd
            )
        }
    }

    /**
     * Defaults to true, so a bare call marks the guided tour as completed.
     */
    suspend fun saveGuidedTourCompleted(completed: Boolean = true) {
        context?.settingsDataStore?.edit { it.saveGuidedTourCompleted(completed) }
    }

    /**
     * Goes through update, so a null uri is stored as an empty string and nothing is written when
     * it matches the current value.
     */
    suspend fun setPhotoUri(uri: String?) = update { it.copy(photoUri = uri.orEmpty()) }

    suspend fun save(baseUrl: String, token: String) {
        // Applies the same URL normalization and token trimming and encryption that update uses,
        // then writes both values in one edit.
        val normalizedUrl = normalizeBaseUrl(baseUrl)
        val encryptedToken = DatabaseKeyManager.encryptString(token.trim())
        context?.settingsDataStore?.edit { it.saveBaseUrlAndToken(normalizedUrl, encryptedToken) }
    }

    suspend fun savePreferences(
        preferredLeague: String,
        themeMode: String
    ) {
        context?.settingsDataStore?.edit { it.applyPreferences(preferredLeague, themeMode) }
    }

    /**
     * Writes the consent flag directly, without comparing it to the stored value; open so
     * subclasses can override it.
     */
    open suspend fun savePrivacyConsent(accepted: Boolean) {
        context?.settingsDataStore?.edit { prefs -> prefs[Keys.PRIVACY_CONSENT_GIVEN] = accepted }
    }

    suspend fun saveTelemetryEnabled(enabled: Boolean) {
        context?.settingsDataStore?.edit { it.saveTelemetryEnabled(enabled) }
    }

    suspend fun saveCloudSyncEnabled(enabled: Boolean) {
        context?.settingsDataStore?.edit { it.saveCloudSyncEnabled(enabled) }
    }

    suspend fun saveIdleTimeout(minutes: Int) {
        context?.settingsDataStore?.edit { it.saveIdleTimeout(minutes) }
    }

    suspend fun saveSessionPin(pin: String) {
        val encryptedPin = DatabaseKeyManager.encryptString(pin.trim())
        context?.settingsDataStore?.edit { it.saveSessionPin(encryptedPin) }
    }

    suspend fun saveWebhookSettings(
        enabled: Boolean,
        url: String,
        secret: String
    ) {
        val encryptedSecret = DatabaseKeyManager.encryptString(secret.trim())
        context?.settingsDataStore?.edit { it.saveWebhookSettings(enabled, url, encryptedSecret) }
    }

    /**
     * Writes the sandbox flag directly with no diff; open so subclasses can override it.
     */
    open suspend fun saveSandboxModeEnabled(enabled: Boolean) {
        context?.settingsDataStore?.edit { prefs -> prefs[Keys.SANDBOX_MODE_ENABLED] = enabled }
    }

    suspend fun saveSession(auth: AuthResponse) {
        // The expiry comes from the plaintext token, before encryption; unlike update's jwt path,
        // the token is not trimmed before encryptString.
        val expiresAt = parseJwtExpiryEpochMs(auth.token)
        val encryptedJwt = DatabaseKeyManager.encryptString(auth.token)
        context?.settingsDataStore?.edit { it.saveSession(encryptedJwt, expiresAt, auth) }
    }

    /**
     * Delegates to the signOut extension inside one edit, so whatever keys it changes are updated
     * together.
     */
    suspend fun signOut() {
        context?.settingsDataStore?.edit { it.signOut() }
    }

    /**
     * Delegates to the clearAllLocalSettings extension inside one edit; without a Context it does
     * nothing.
     */
    suspend fun clearAllLocalSettings() {
        context?.settingsDataStore?.edit { it.clearAllLocalSettings() }
    }

    /**
     * Writes all fifteen layout flags and the section order in one edit, whether or not they
     * changed.
     */
    open suspend fun saveLiveLayout(layout: LiveLayoutPreferences) {
        context?.settingsDataStore?.edit { prefs ->
            prefs[Keys.LAYOUT_QUICK_TOOLBAR] = layout.showQuickToolbar
            prefs[Keys.LAYOUT_SHOTS] = layout.showShotsTracking
            prefs[Keys.LAYOUT_FACEOFFS] = layout.showFaceoffs
            prefs[Keys.LAYOUT_PLUS_MINUS] = layout.showPlusMinusOnIce
            prefs[Keys.LAYOUT_ZONE_PICKER] = layout.showZonePicker
            prefs[Keys.LAYOUT_COMMENTARY] = layout.showCommentaryTicker
            prefs[Keys.LAYOUT_DISCIPLINE] = layout.showDisciplineTracker
            prefs[Keys.LAYOUT_BIG_BUTTON] = layout.bigButtonMode
            prefs[Keys.LAYOUT_ARENA_GLARE] = layout.arenaGlareTheme
            prefs[Keys.LAYOUT_HAPTIC] = layout.hapticFeedbackEnabled
            prefs[Keys.LAYOUT_KEEP_AWAKE] = layout.keepScreenAwake
            prefs[Keys.LAYOUT_AUTO_PAUSE] = layout.autoPauseOnEvent
            prefs[Keys.LAYOUT_CLOCK_LOCK] = layout.clockTouchLockEnabled
            prefs[Keys.LAYOUT_SWAP_SIDES] = layout.swapTeamSides
            prefs[Keys.LAYOUT_BASIC_VIEW] = layout.basicViewMode
            // Entries are joined with commas, so a section order of clock then roster is stored as
            // "clock,roster".
            prefs[Keys.LAYOUT_SECTION_ORDER] = layout.sectionOrder.joinToString(",")
        }
    }
}
