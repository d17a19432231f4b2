/*
 * Backs the settings screen by keeping one SettingsUiState in a state flow; UI handlers change it,
 * and three collectors started in init fill it from stored settings, the recent audit log and the
 * live layout. Text-field handlers only edit the state and clear the matching status message; save
 * calls persist those edits later. Toggle and preference handlers update the state at once, then
 * launch a viewModelScope coroutine that persists the value through SettingsStore and usually
 * writes an AuditLogger entry. Account flows call CloudApi, save the session or clear local data,
 * and report progress and errors in the status field; webhook and HCR actions use their own status
 * fields.
 */
package com.dordetor.ui.settings

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.dordetor.R
import com.dordetor.data.local.AuditLogger
import com.dordetor.data.local.DordeTorDatabase
import com.dordetor.data.local.SandboxManager
import com.dordetor.data.local.toEntity
import com.dordetor.data.local.toModel
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.GoogleAuthRequest
import com.dordetor.data.remote.HcrConfigUpdateRequest
import com.dordetor.data.remote.HcrRosterSyncRequest
import com.dordetor.data.remote.LiveLayoutPreferences
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.engine.RosterImportParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Every dependency comes in through the constructor; the companion factory passes the same eight
 * objects in the same order.
 */
class SettingsViewModel(
    private val settings: SettingsStore,
    private val logs: LogUploader,
    private val cloudApi: CloudApi,
    private val cloud: CloudSync,
    internal val database: DordeTorDatabase,
    internal val audit: AuditLogger,
    private val webhookDispatcher: ScoreWebhookDispatcher,
    private val sandboxManager: SandboxManager,
) : ViewModel() {
    /**
     * Internal, so other classes in this module, including those handed this ViewModel in init and
     * exportData, can read and update the state directly.
     */
    internal val _uiState = MutableStateFlow(SettingsUiState())
    /**
     * Read-only view for the UI; all changes go through _uiState.update, which applies each copy
     * atomically against the latest value.
     */
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Each collector runs in its own coroutine, so one flow that has not emitted yet does not hold
     * up the other two.
     */
    init {
        // Each collector copies only its own fields, so the three never clear one another's data.
        viewModelScope.launch { settings.settings.collect(SettingsViewModelSettingsCollector(this@SettingsViewModel)) }
        // Asks the audit DAO for its recent entries with a limit of 50 and keeps following that
        // query.
        viewModelScope.launch { database.auditLogDao().observeAuditLogs(50).collect(SettingsViewModelAuditCollector(this@SettingsViewModel)) }
        viewModelScope.launch { settings.liveLayout.collect(SettingsViewModelLayoutCollector(this@SettingsViewModel)) }
    }

    /**
     * Only toggles dialog visibility; nothing is saved until onSaveLiveLayout runs.
     */
    fun onOpenCustomLayoutDialog() {
        _uiState.update { it.copy(showCustomLayoutDialog = true) }
    }

    fun onDismissCustomLayoutDialog() {
        _uiState.update { it.copy(showCustomLayoutDialog = false) }
    }

    /**
     * Writes the layout to the store first, then shows it in the state and closes the dialog. If
     * saving throws, the dialog stays open and the state is not changed.
     */
    fun onSaveLiveLayout(layout: LiveLayoutPreferences) {
        viewModelScope.launch {
            settings.saveLiveLayout(layout)
            _uiState.update {
                it.copy(
                    liveLayout = layout,
                    showCustomLayoutDialog = false
                )
            }
        }
    }

    /**
     * Each of these field setters changes one field and clears the general status, so an old
     * success or error message disappears as soon as the user edits. Nothing is persisted until
     * save, test, login or register runs.
     */
    fun onBaseUrl(value: String) = _uiState.update { it.copy(baseUrl = value, status = null) }
    fun onToken(value: String) = _uiState.update { it.copy(token = value, status = null) }
    fun onEmail(value: String) = _uiState.update { it.copy(email = value, status = null) }
    fun onPassword(value: String) = _uiState.update { it.copy(password = value, status = null) }
    fun onFirstName(value: String) = _uiState.update { it.copy(firstName = value, status = null) }
    fun onLastName(value: String) = _uiState.update { it.copy(lastName = value, status = null) }
    fun onPhone(value: String) = _uiState.update { it.copy(phone = value, status = null) }
    fun onTitle(value: String) = _uiState.update { it.copy(title = value, status = null) }
    fun onSelectedRole(value: String) = _uiState.update { it.copy(selectedRole = value, status = null) }
    fun onDisplayName(value: String) = _uiState.update { it.copy(displayName = value, status = null) }
    fun onAcceptWaiver(value: Boolean) = _uiState.update { it.copy(acceptWaiver = value, status = null) }
    /**
     * Unlike the other text fields, the photo URI is trimmed, shown and persisted at once,
     * followed by an audit entry.
     */
    fun onPhotoUri(value: String) {
        val cleanValue = value.trim()
        _uiState.update { it.copy(photoUri = cleanValue) }
        viewModelScope.launch {
            settings.setPhotoUri(cleanValue)
            // Read inside the coroutine, so the actor is whoever is signed in when it runs; with
            // nobody signed in the entry is attributed to "User".
            val actor = _uiState.value.signedInAs ?: "User"
            audit.record(
                action = "USER_PHOTO_UPDATED",
                actor = actor,
                summary = "Updated profile picture"
            )
        }
    }
    /**
     * The league is trimmed and saved together with the current theme, because savePreferences
     * always stores both values.
     */
    fun onPreferredLeague(value: String) {
        val clean = value.trim()
        _uiState.update { it.copy(preferredLeague = clean) }
        viewModelScope.launch {
            // Reads the theme from the state after the update above, so the pair written is the
            // newest league plus the theme already showing.
            settings.savePreferences(clean, _uiState.value.themeMode)
        }
    }

    fun onThemeMode(value: String) {
        // Only "light" in any letter case gives light; every other input, for example "System" or
        // an empty string, becomes "dark".
        val clean = if (value.equals("light", ignoreCase = true)) "light" else "dark"
        _uiState.update { it.copy(themeMode = clean) }
        viewModelScope.launch {
            // Mirrors onPreferredLeague: the theme is saved together with the league currently in
            // the state.
            settings.savePreferences(_uiState.value.preferredLeague, clean)
        }
    }
    /**
     * Checking the box also records consent; unchecking only clears the checkbox and does not
     * revoke consent stored earlier.
     */
    fun onAcceptPrivacyPolicy(accepted: Boolean) {
        _uiState.update { it.copy(acceptPrivacyPolicy = accepted) }
        if (accepted) {
            onPrivacyConsent(true)
        }
    }
    /**
     * The consent flag is shown at once; saving it and writing the grant or revoke audit entry
     * happen in order inside the coroutine.
     */
    fun onPrivacyConsent(accepted: Boolean) {
        _uiState.update { it.copy(privacyConsentGiven = accepted) }
        viewModelScope.launch {
            settings.savePrivacyConsent(accepted)
            audit.record(
                action = "PRIVACY_CONSENT",
                summary = if (accepted) "Consent granted" else "Consent revoked"
            )
        }
    }
    /**
     * Same pattern as the other switches: update the state, persist the flag, then audit the new
     * value.
     */
    fun onTelemetryEnabled(enabled: Boolean) {
        _uiState.update { it.copy(telemetryEnabled = enabled) }
        viewModelScope.launch {
            settings.saveTelemetryEnabled(enabled)
            audit.record(
                action = "CONFIG_CHANGE",
                summary = "Telemetry set to $enabled"
            )
        }
    }
    fun onCloudSyncEnabled(enabled: Boolean) {
        _uiState.update { it.copy(cloudSyncEnabled = enabled) }
        viewModelScope.launch {
            settings.saveCloudSyncEnabled(enabled)
            audit.record(
                action = "CONFIG_CHANGE",
                summary = "Cloud sync set to $enabled"
            )
        }
    }
    /**
     * The minute value is stored as given with no range check; an audit entry records, for
     * example, "Idle session timeout set to 15 min".
     */
    fun onIdleTimeoutMinutes(minutes: Int) {
        _uiState.update { it.copy(idleTimeoutMinutes = minutes) }
        viewModelScope.launch {
            settings.saveIdleTimeout(minutes)
            audit.record(
                action = "CONFIG_CHANGE",
                summary = "Idle session timeout set to $minutes min"
            )
        }
    }

    fun onSessionPin(pin: String) {
        // Keeps digits only and at most six of them, for example "12-34 567" becomes "123456".
        // Input with no digits gives an empty PIN.
        val clean = pin.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(sessionPin = clean) }
        // An empty PIN is saved as well, and the audit summary then reports it as removed instead
        // of updated.
        viewModelScope.launch {
            settings.saveSessionPin(clean)
            audit.record(
                action = "SECURITY_PIN_UPDATE",
                summary = if (clean.isBlank()) "Session lock PIN removed" else "Session lock PIN updated"
            )
        }
    }

    /**
     * Turning webhooks on or off also persists the URL and secret currently in the fields,
     * including edits that were not saved yet.
     */
    fun onWebhookEnabled(enabled: Boolean) {
        _uiState.update { it.copy(webhookEnabled = enabled) }
        viewModelScope.launch {
            // Both values are read after the state update, so they are the latest text the user
            // typed.
            settings.saveWebhookSettings(enabled, _uiState.value.webhookUrl, _uiState.value.webhookSecret)
            audit.record(
                action = "CONFIG_CHANGE",
                summary = "Webhooks enabled set to $enabled"
            )
        }
    }

    /**
     * URL and secret edits stay in memory and clear the webhook status until saveWebhookSettings
     * or the enable switch persists them.
     */
    fun onWebhookUrl(url: String) {
        _uiState.update { it.copy(webhookUrl = url, webhookStatus = null) }
    }

    fun onWebhookSecret(secret: String) {
        _uiState.update { it.copy(webhookSecret = secret, webhookStatus = null) }
    }

    /**
     * Stores exactly what is in the fields, without trimming, then shows the confirmation and
     * writes a generic audit entry that leaves out the URL and secret.
     */
    fun saveWebhookSettings() {
        viewModelScope.launch {
            // One snapshot is taken so the three saved values all come from the same state.
            val state = _uiState.value
            settings.saveWebhookSettings(
                enabled = state.webhookEnabled,
                url = state.webhookUrl,
                secret = state.webhookSecret
            )
            _uiState.update { it.copy(webhookStatus = "Webhook settings saved.") }
            audit.record(
                action = "CONFIG_CHANGE",
                summary = "Webhook endpoint configured"
            )
        }
    }

    /**
     * Tests the trimmed URL and secret from the fields, so an unsaved endpoint can be tried before
     * it is stored.
     */
    fun testWebhook() {
        val url = _uiState.value.webhookUrl.trim()
        val secret = _uiState.value.webhookSecret.trim()
        // A blank URL is rejected synchronously and no coroutine is launched.
        if (url.isBlank()) {
            _uiState.update { it.copy(webhookStatus = "Please enter a valid webhook URL.") }
            return
        }
        // The pending message is shown first and is then replaced by the ping result or by the
        // failure text.
        viewModelScope.launch {
            _uiState.update { it.copy(webhookStatus = "Pinging webhook endpoint...") }
            // testPing returns a Result: on success its status string goes both to the UI and into
            // the audit summary; on failure the exception message is prefixed and used the same
            // way.
            webhookDispatcher.testPing(url, secret).onSuccess { status ->
                _uiState.update { it.copy(webhookStatus = status) }
                audit.record(
                    action = "WEBHOOK_TEST",
                    summary = status
                )
            }.onFailure { error ->
                val failedMsg = "Webhook ping failed: ${error.message}"
                _uiState.update { it.copy(webhookStatus = failedMsg) }
                audit.record(
                    action = "WEBHOOK_TEST",
                    summary = failedMsg
                )
            }
        }
    }

    /**
     * The flag is saved before the sandbox database is touched, so the stored setting already
     * reflects the switch if initialisation throws.
     */
    fun onSandboxModeEnabled(enabled: Boolean) {
        _uiState.update { it.copy(sandboxModeEnabled = enabled) }
        viewModelScope.launch {
            settings.saveSandboxModeEnabled(enabled)
            if (enabled) {
                // Enabling also asks the manager to create or reuse its database; disabling only
                // records the change.
                sandboxManager.getOrInitDatabase()
                audit.record(
                    action = "SANDBOX_ENABLED",
                    summary = "Sandbox training mode enabled (In-Memory DB active)"
                )
            } else {
                audit.record(
                    action = "SANDBOX_DISABLED",
                    summary = "Sandbox training mode disabled"
                )
            }
        }
    }

    /**
     * Reports through the general status field, not the webhook or HCR fields. If the reset
     * throws, no audit entry or status is written.
     */
    fun onResetSandbox() {
        viewModelScope.launch {
            sandboxManager.resetSandbox()
            audit.record(
                action = "SANDBOX_RESET",
                summary = "Sandbox training database reset to factory practice drill"
            )
            _uiState.update { it.copy(status = "Sandbox practice database reset successfully.") }
        }
    }
    fun onTogglePrivacyPolicy(show: Boolean) {
        _uiState.update { it.copy(showPrivacyPolicyDialog = show) }
    }
    fun onShowWipeConfirm(show: Boolean) {
        _uiState.update { it.copy(showWipeConfirmDialog = show) }
    }

    /**
     * Persists the server URL and token exactly as typed; the status is set only after saving
     * completes.
     */
    fun save() {
        viewModelScope.launch {
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            _uiState.update { it.copy(status = "Saved. Scoring still works if the league server is offline.") }
            // The action is passed by position here, while the other audit calls use the named
            // argument.
            audit.record("CONFIG_CHANGE", summary = "Server URL / token updated")
        }
    }

    /**
     * Saves the entered URL and token first, then checks the connection and shows either the
     * returned version or the error message.
     */
    fun test() {
        viewModelScope.launch {
            // Saved again even if save() was never called, so the connection test runs against the
            // values now in the fields.
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            logs.testConnection()
                .onSuccess { version -> _uiState.update { it.copy(status = "Connected to $version") } }
                .onFailure { error -> _uiState.update { it.copy(status = error.message ?: "Could not reach IIS") } }
        }
    }

    /**
     * Google sign-in has two stages: Credential Manager returns a Google ID token, then the league
     * server exchanges it for a session. Any exception outside the inner server stage, including a
     * cancelled account picker, ends in the outer catch.
     */
    fun signInGoogle(context: Context) {
        viewModelScope.launch {
            // Ensure URL is saved before sign-in
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            _uiState.update { it.copy(status = "Connecting to Google...") }
            try {
                // Web OAuth client ID from R.string.default_web_client_id
                val googleWebClientId = context.getString(R.string.default_web_client_id)

                val credentialManager = CredentialManager.create(context)
                // Filtering by authorised accounts is off, so every Google account on the device
                // is offered, and auto-select is off, so the user always picks one. The server
                // client ID makes the ID token usable by the backend.
                val googleIdOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(googleWebClientId)
                    .setAutoSelectEnabled(false)
                    .build()

                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()

                // Suspends while the system account picker is shown; it throws if the user cancels
                // or no credential is available.
                val result = credentialManager.getCredential(context, request)
                val credential = result.credential

                // Only a custom credential of the Google ID token type can be turned into an ID
                // token; anything else ends the attempt with a status message.
                if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    _uiState.update { it.copy(status = "Unsupported credential received from Google") }
                    return@launch
                }

                val googleCreds = GoogleIdTokenCredential.createFrom(credential.data)
                val idToken = googleCreds.idToken

                _uiState.update { it.copy(status = "Authenticating with league server...") }

                // The server call has its own runCatching, so its failures become a "Google login
                // error" status, while earlier failures fall to the outer catch as "Google
                // Sign-In".
                runCatching {
                    cloudApi.googleLogin(GoogleAuthRequest(idToken, googleWebClientId))
                }.onSuccess { auth ->
                    settings.saveSession(auth)
                    // Firebase sign-in is attempted with the same ID token, and any error it
                    // throws here is ignored; the league session is already saved.
                    runCatching {
                        val credentialFirebase = GoogleAuthProvider.getCredential(idToken, null)
                        FirebaseAuth.getInstance().signInWithCredential(credentialFirebase)
                    }
                    // A failed roster pull is also ignored, so sign-in still succeeds when roster
                    // data cannot be fetched.
                    runCatching { cloud.pullRoster() }
                    audit.record(
                        action = "AUTH_LOGIN_GOOGLE",
                        actor = auth.email,
                        summary = "Signed in with Google as ${auth.displayName}"
                    )
                    _uiState.update {
                        it.copy(password = "", status = "Signed in as ${auth.displayName}")
                    }
                }.onFailure { error ->
                    val reason = if (error is HttpException) {
                        // The error body is read once and an absent body becomes an empty string,
                        // which decides the fallbacks below.
                        val raw = error.response()?.errorBody()?.string().orEmpty()
                        try {
                            // A JSON body like {"error":"Invalid token"} gives "Invalid token". A
                            // JSON body without an "error" key gives the whole raw text.
                            JSONObject(raw).optString("error", raw)
                        } catch (parseError: Exception) {
                            // Text that is not JSON is shown as it is; an empty body also fails to
                            // parse and shows the status code, for example "HTTP 502".
                            raw.ifBlank { "HTTP ${error.code()}" }
                        }
                    } else {
                        // Errors other than HTTP ones use their message, or their class name when
                        // the message is null.
                        error.message ?: error.javaClass.simpleName
                    }
                    Log.e("DordeTorAuth", "Google auth server error: $reason", error)
                    _uiState.update { it.copy(status = "Google login error: $reason") }
                }
            } catch (e: Exception) {
                // Same message fallback as above, used for Credential Manager and token-parsing
                // failures.
                val errMsg = e.message ?: e.javaClass.simpleName
                _uiState.update { it.copy(status = "Google Sign-In: $errMsg") }
            }
        }
    }
    /** Email/password sign-in: CloudApi.login, then the session is saved and the roster pulled. */
    fun login() = authenticate(register = false)

    /** Registration with the profile fields, then the same steps as login. */
    fun register() = authenticate(register = true)

    /**
     * Shared by login and register: one state snapshot feeds the request, and success and failure
     * are handled the same way except for the audit action.
     */
    private fun authenticate(register: Boolean) {
        viewModelScope.launch {
            // Taken before the status update, so the request uses the fields as they were when the
            // user tapped the button.
            val s = _uiState.value
            _uiState.update { it.copy(status = if (register) "Creating account..." else "Signing in...") }
            runCatching {
                if (register) {
                    // Without a display name, first and last name are joined and trimmed, for
                    // example "Ana" and "" give "Ana".
                    val name = s.displayName.ifBlank { "${s.firstName} ${s.lastName}".trim() }
                    cloudApi.register(
                        AuthRequest(
                            email = s.email.trim(), password = s.password,
                            firstName = s.firstName, lastName = s.lastName, phone = s.phone,
                            title = s.title, role = s.selectedRole, displayName = name,
                        ),
                    )
                } else {
                    // The email is trimmed but the password is sent exactly as typed.
                    cloudApi.login(AuthRequest(email = s.email.trim(), password = s.password))
                }
            }.onSuccess { auth ->
                settings.saveSession(auth)
                // Roster pull failures are ignored, so a successful sign-in is never reported as
                // failed because of them.
                runCatching { cloud.pullRoster() }
                audit.record(
                    action = if (register) "AUTH_REGISTER" else "AUTH_LOGIN",
                    actor = auth.email,
                    summary = "Signed in as ${auth.displayName}"
                )
                // The password field is cleared only after success; after a failure it stays
                // filled so the user can retry.
                _uiState.update { it.copy(password = "", status = "Signed in as ${auth.displayName}") }
            }.onFailure { error ->
                val reason = if (error is HttpException) {
                    val raw = error.response()?.errorBody()?.string().orEmpty()
                    try {
                        JSONObject(raw).optString("error", raw)
                    } catch (parseError: Exception) {
                        raw.ifBlank { "HTTP ${error.code()}" }
                    }
                } else {
                    error.message ?: error.javaClass.simpleName
                }
                _uiState.update { it.copy(status = "Sign-in failed: $reason") }
            }
        }
    }

    fun signOut() {
        viewModelScope.launch {
            // Captured before the local session is cleared so the audit entry still names the
            // account; with nobody signed in it is "USER".
            val oldEmail = _uiState.value.signedInAs ?: "USER"
            // Server logout and Firebase sign-out failures do not stop the local sign-out and the
            // audit entry; the status reports whether the server revoked the session.
            val serverRevoked = runCatching { cloudApi.logout() }.isSuccess
            runCatching { FirebaseAuth.getInstance().signOut() }
            // Local session clearing runs after the server logout attempt and always runs,
            // whatever that attempt returned.
            settings.signOut()
            audit.record(
                action = "AUTH_LOGOUT",
                actor = oldEmail,
                summary = if (serverRevoked) "User signed out; token revoked" else "User signed out locally; server logout failed"
            )
            _uiState.update {
                it.copy(
                    status = if (serverRevoked) {
                        "Signed out. Session revoked on server. Live scores stay public."
                    } else {
                        "Signed out on this device, but the server could not revoke the session. Live scores stay public."
                    }
                )
            }
        }
    }

    /**
     * The export work runs in a helper object created with the context and this ViewModel, then
     * invoked inside viewModelScope.
     */
    fun exportData(context: Context) {
        viewModelScope.launch { SettingsViewModelExportData(context, this@SettingsViewModel)() }
    }

    /**
     * Wipes the local database and stored settings. The three steps share one runCatching, so an
     * exception in any step skips the rest and shows the failure.
     */
    fun wipeAllData() {
        viewModelScope.launch {
            runCatching {
                // Written immediately and before the tables are cleared, so the wipe entry is
                // stored ahead of the erase.
                audit.recordImmediate(
                    action = "DATA_WIPED",
                    summary = "User initiated full local data wipe (GDPR/CCPA)"
                )
                // clearAllTables blocks, so it runs on the IO dispatcher instead of the main
                // thread.
                withContext(Dispatchers.IO) { database.clearAllTables() }
                settings.clearAllLocalSettings()
            }.onSuccess {
                // On success the login fields and signed-in name are cleared and the confirmation
                // dialog closes. On failure the dialog stays open.
                _uiState.update {
                    it.copy(
                        email = "",
                        password = "",
                        signedInAs = null,
                        status = "All local data, cache, and database tables have been permanently erased.",
                        showWipeConfirmDialog = false
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(status = "Data wipe failed: ${error.message}")
                }
            }
        }
    }

    fun onShowDeleteAccount(show: Boolean) {
        _uiState.update { it.copy(showDeleteAccountDialog = show) }
    }

    /**
     * Server deletion comes first; Firebase sign-out and local erasure run only after the server
     * call succeeds, so a failed request leaves the device data untouched.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            val email = _uiState.value.signedInAs ?: "USER"
            _uiState.update {
                it.copy(status = "Deleting account and erasing personal data from server...")
            }
            runCatching {
                cloudApi.deleteAccount()
            }.onSuccess {
                // also sign out of Firebase and wipe locals
                runCatching { FirebaseAuth.getInstance().currentUser?.delete() }
                // Errors from the Firebase user deletion and sign-out calls are ignored, so they
                // never stop the local wipe.
                runCatching { FirebaseAuth.getInstance().signOut() }
                // Unlike wipeAllData, these steps are not inside runCatching, and the audit entry
                // is written after the wipe.
                withContext(Dispatchers.IO) { database.clearAllTables() }
                settings.clearAllLocalSettings()
                // Recorded immediately with the email captured before the wipe, since the
                // signed-in name is about to be cleared.
                audit.recordImmediate(
                    action = "ACCOUNT_DELETED",
                    actor = email,
                    summary = "User deleted account and erased personal data (GDPR Art. 17 / CCPA)"
                )
                _uiState.update {
                    it.copy(
                        token = "",
                        email = "",
                        password = "",
                        signedInAs = null,
                        status = "Account and personal data successfully erased from server and device.",
                        showDeleteAccountDialog = false
                    )
                }
            }.onFailure { error ->
                val message = if (error is HttpException) {
                    // Same error-body parsing as in sign-in: the "error" field from a JSON body,
                    // raw text otherwise, or "HTTP <code>" when the body is empty.
                    val raw = error.response()?.errorBody()?.string().orEmpty()
                    try {
                        JSONObject(raw).optString("error", raw)
                    } catch (parseError: Exception) {
                        raw.ifBlank { "HTTP ${error.code()}" }
                    }
                } else {
                    error.message ?: error.javaClass.simpleName
                }
                // Unlike the wipe, a failed deletion also closes the dialog, leaving the reason in
                // the status.
                _uiState.update {
                    it.copy(status = "Account deletion failed: $message", showDeleteAccountDialog = false)
                }
            }
        }
    }

    /**
     * The HCR field setters only edit the state and clear the HCR status; saveHcrSettings persists
     * them.
     */
    fun onHcrAssociationId(value: String) {
        _uiState.update { it.copy(hcrAssociationId = value, hcrStatus = null) }
    }

    fun onHcrSeasonId(value: String) {
        _uiState.update { it.copy(hcrSeasonId = value, hcrStatus = null) }
    }

    fun onHcrApiKey(value: String) {
        _uiState.update { it.copy(hcrApiKey = value, hcrStatus = null) }
    }

    fun onHcrSandboxMode(enabled: Boolean) {
        _uiState.update { it.copy(hcrSandboxMode = enabled, hcrStatus = null) }
    }

    /**
     * Stores the HCR fields locally as typed, then sends a trimmed copy to the server. A server
     * failure is discarded, so the audit entry and "Saved" status follow either way.
     */
    fun saveHcrSettings() {
        viewModelScope.launch {
            val state = _uiState.value
            settings.saveHcrSettings(
                associationId = state.hcrAssociationId,
                seasonId = state.hcrSeasonId,
                apiKey = state.hcrApiKey,
                sandboxMode = state.hcrSandboxMode
            )
            runCatching {
                // A blank API key is sent as null instead of an empty string.
                val request = HcrConfigUpdateRequest(
                    associationId = state.hcrAssociationId.trim(),
                    seasonId = state.hcrSeasonId.trim(),
                    apiKey = state.hcrApiKey.trim().ifBlank { null },
                    sandboxMode = state.hcrSandboxMode
                )
                cloudApi.updateHcrConfig(request)
            }
            audit.record(
                action = "HCR_CONFIG_SAVED",
                summary = "Saved HCR 3.0 config (${state.hcrAssociationId}, sandbox=${state.hcrSandboxMode})"
            )
            // The mode text shown depends only on the sandbox flag from the saved snapshot, not on
            // whether the server accepted the update.
            val modeDesc = if (state.hcrSandboxMode) "Sandbox Simulator Mode" else "Spordle Live Partner API"
            _uiState.update {
                it.copy(
                    hcrStatus = "Saved HCR 3.0 settings (${state.hcrAssociationId} • $modeDesc)."
                )
            }
        }
    }

    /**
     * Tries a server-side HCR roster sync first; if that step or the following roster pull throws,
     * it falls back to generating sandbox rosters from the local database.
     */
    fun syncHcrRostersNow() {
        viewModelScope.launch {
            val state = _uiState.value
            _uiState.update { it.copy(hcrStatus = "Syncing HCR 3.0 rosters, AP call-ups, and suspensions...") }
            // Both calls share this runCatching, so a successful server sync followed by a failed
            // roster pull still takes the offline fallback.
            runCatching {
                // 1. Remote Sync Attempt
                val request = HcrRosterSyncRequest(
                    associationId = state.hcrAssociationId.trim(),
                    seasonId = state.hcrSeasonId.trim(),
                    sandboxMode = state.hcrSandboxMode
                )
                // The response is returned from the block so its receipt ID and message reach
                // onSuccess.
                val response = cloudApi.syncHcrRosters(request)
                cloud.pullRoster()
                response
            }.onSuccess { response ->
                audit.record(
                    "HCR_ROSTER_SYNC",
                    summary = "HCR 3.0 Sync [${response.receiptId}]: ${response.message}"
                )
                _uiState.update {
                    it.copy(
                        hcrStatus = "✓ [${response.receiptId}] ${response.message}"
                    )
                }
            }.onFailure {
                // 2. Fallback to offline Sandbox Generator
                runCatching {
                    // Offline path: each local team's stored roster is passed through
                    // RosterImportParser and every player it returns is upserted.
                    val localTeams = database.teamDao().getAll()
                    var totalPlayersUpdated = 0
                    localTeams.forEach { teamEntity ->
                        val teamPlayers = database.playerDao().roster(teamEntity.id).map { it.toModel() }
                        // A blank association ID is replaced by a fixed default before generation.
                        val hcrResult = RosterImportParser.generateHcr3SandboxRoster(
                            teamId = teamEntity.id,
                            existingPlayers = teamPlayers,
                            associationId = state.hcrAssociationId.trim().ifBlank { "HC-MHA-1001" }
                        )
                        // The counter counts every upserted player; for example two teams
                        // returning 12 and 15 players give 27. With no local teams both counts are
                        // zero and it still reports success.
                        hcrResult.players.forEach { playerToUpdate ->
                            database.playerDao().upsert(playerToUpdate.toEntity())
                            totalPlayersUpdated++
                        }
                    }
                    // The remainder keeps the suffix between 0 and 99999, for example a clock
                    // ending in 1234567 gives "HCR3-LOCAL-34567".
                    val receiptId = "HCR3-LOCAL-" + (System.currentTimeMillis() % 100000)
                    audit.record(
                        "HCR_ROSTER_SYNC_OFFLINE",
                        summary = "Offline HCR 3.0 Sandbox Sync [$receiptId]: $totalPlayersUpdated players verified"
                    )
                    _uiState.update {
                        it.copy(
                            hcrStatus = "✓ [$receiptId] Synced ${localTeams.size} local team(s) & $totalPlayersUpdated HCR 3.0 players (Offline Sandbox Mode)."
                        )
                    }
                }.onFailure { error ->
                    _uiState.update { it.copy(hcrStatus = "HCR Sync failed: ${error.message}") }
                }
            }
        }
    }

    /**
     * Supplies a ViewModelProvider.Factory because the ViewModel needs constructor arguments that
     * the default factory cannot provide.
     */
    companion object {
        fun factory(
            settings: SettingsStore,
            logs: LogUploader,
            cloudApi: CloudApi,
            cloud: CloudSync,
            database: DordeTorDatabase,
            audit: AuditLogger,
            webhookDispatcher: ScoreWebhookDispatcher,
            sandboxManager: SandboxManager,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Always builds a SettingsViewModel whatever class is requested; the unchecked cast
            // holds only when modelClass is SettingsViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SettingsViewModel(
                settings, logs, cloudApi, cloud, database, audit, webhookDispatcher, sandboxManager
            ) as T
        }
    }
}
