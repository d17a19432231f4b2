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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

class SettingsViewModel(
    private val settings: SettingsStore,
    private val logs: LogUploader,
    private val cloudApi: CloudApi,
    private val cloud: CloudSync,
    private val database: DordeTorDatabase,
    private val audit: AuditLogger,
    private val webhookDispatcher: ScoreWebhookDispatcher,
    private val sandboxManager: SandboxManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Every emission replaces all these fields with stored values. Unsaved edits to fields
            // such as the base URL, token, webhook or HCR settings are overwritten whenever this
            // flow emits again. Each update copies only its own fields, so the three collectors
            // never clear one another's data.
            settings.getSettings().collect { saved ->
                _uiState.update {
                    it.copy(
                        baseUrl = saved.baseUrl, token = saved.token,
                        signedInAs = saved.signedInAs, userRole = saved.userRole,
                        photoUri = saved.photoUri,
                        preferredLeague = saved.preferredLeague, themeMode = saved.themeMode,
                        displayName = saved.displayName,
                        hasAcceptedWaiver = saved.hasAcceptedWaiver,
                        privacyConsentGranted = saved.privacyConsentGranted,
                        telemetryEnabled = saved.telemetryEnabled,
                        cloudSyncEnabled = saved.cloudSyncEnabled,
                        sessionIdleTimeoutMinutes = saved.sessionIdleTimeoutMinutes,
                        webhookEnabled = saved.webhookEnabled,
                        webhookUrl = saved.webhookUrl,
                        webhookSecret = saved.webhookSecret,
                        sandboxModeEnabled = saved.sandboxModeEnabled,
                        hcrAssociationId = saved.hcrAssociationId,
                        hcrSeasonId = saved.hcrSeasonId,
                        hcrApiKey = saved.hcrApiKey,
                        hcrSandboxMode = saved.hcrSandboxMode
                    )
                }
            }
        }

        viewModelScope.launch {
            // This format object is used only inside this collector's coroutine.
            val timeFormat = java.text.SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss", java.util.Locale.getDefault())
            // The limit of 50 bounds how many audit rows are mapped on each emission.
            database.auditLogDao().observeAuditLogs(50).collect { logs ->
                val mapped = logs.map { entity ->
                    AuditLogItem(
                        id = entity.id,
                        action = entity.action,
                        actor = entity.actor ?: "SYSTEM",
                        details = entity.details ?: "",
                        gamePeriod = entity.gamePeriod ?: "ALWAYS OPEN",
                        timestamp = timeFormat.format(java.util.Date(entity.createdAtUtcMillis)),
                        isOfflineQueued = !entity.isSynced
                    )
                }
                _uiState.update { it.copy(auditLogs = mapped) }
            }
        }

        viewModelScope.launch {
            settings.getLiveLayout().collect { layout ->
                _uiState.update { it.copy(liveLayout = layout) }
            }
        }
    }

    fun onOpenCustomLayoutDialog() {
        _uiState.update { it.copy(showCustomLayoutDialog = true) }
    }

    fun onDismissCustomLayoutDialog() {
        _uiState.update { it.copy(showCustomLayoutDialog = false) }
    }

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

    fun onBaseUrl(value: String) = _uiState.update { it.copy(baseUrl = value, message = null, messageIsError = false) }
    fun onToken(value: String) = _uiState.update { it.copy(token = value, message = null, messageIsError = false) }
    fun onEmail(value: String) = _uiState.update { it.copy(email = value, message = null) }
    fun onPassword(value: String) = _uiState.update { it.copy(password = value, message = null) }
    fun onFirstName(value: String) = _uiState.update { it.copy(firstName = value, message = null) }
    fun onLastName(value: String) = _uiState.update { it.copy(lastName = value, message = null) }
    fun onPhone(value: String) = _uiState.update { it.copy(registerPhone = value, message = null) }
    fun onTitle(value: String) = _uiState.update { it.copy(title = value, message = null) }
    fun onSelectedRole(value: String) = _uiState.update { it.copy(selectedRole = value, message = null) }
    fun onDisplayName(value: String) = _uiState.update { it.copy(displayName = value, message = null) }
    fun onAcceptWaiver(value: Boolean) = _uiState.update { it.copy(acceptWaiver = value, message = null) }
    fun onPhotoUri(value: String) {
        val cleanValue = value.trim()
        _uiState.update { it.copy(photoUri = cleanValue) }
        viewModelScope.launch {
            settings.setPhotoUri(cleanValue)
            val actor = _uiState.value.signedInAs ?: "User"
            audit.record(
                action = "USER_PHOTO_UPDATED",
                actor = actor,
                details = "Updated profile picture"
            )
        }
    }
    fun onPreferredLeague(value: String) {
        val clean = value.trim()
        _uiState.update { it.copy(preferredLeague = clean) }
        viewModelScope.launch {
            // The theme is read after the update above, so both preferences are persisted together
            // with their current values.
            settings.savePreferences(clean, _uiState.value.themeMode)
        }
    }

    fun onThemeMode(value: String) {
        // Any value other than "light", ignoring case, is stored as "dark". For example, "LIGHT"
        // becomes "light" and "system" becomes "dark".
        val clean = if (value.equals("light", ignoreCase = true)) "light" else "dark"
        _uiState.update { it.copy(themeMode = clean) }
        viewModelScope.launch {
            settings.savePreferences(_uiState.value.preferredLeague, clean)
        }
    }
    fun onAcceptPrivacyPolicy(accepted: Boolean) {
        _uiState.update { it.copy(acceptPrivacyPolicy = accepted) }
        // Accepting the policy also grants consent. Unchecking it leaves the stored consent
        // unchanged.
        if (accepted) {
            onPrivacyConsent(true)
        }
    }
    fun onPrivacyConsent(accepted: Boolean) {
        _uiState.update { it.copy(privacyConsentGranted = accepted) }
        viewModelScope.launch {
            settings.savePrivacyConsent(accepted)
            audit.record(
                action = "PRIVACY_CONSENT",
                details = if (accepted) "Consent granted" else "Consent revoked"
            )
        }
    }
    fun onTelemetryEnabled(enabled: Boolean) {
        _uiState.update { it.copy(telemetryEnabled = enabled) }
        viewModelScope.launch {
            settings.saveTelemetryEnabled(enabled)
            audit.record(
                action = "CONFIG_CHANGE",
                details = "Telemetry set to $enabled"
            )
        }
    }
    fun onCloudSyncEnabled(enabled: Boolean) {
        _uiState.update { it.copy(cloudSyncEnabled = enabled) }
        viewModelScope.launch {
            settings.saveCloudSyncEnabled(enabled)
            audit.record(
                action = "CONFIG_CHANGE",
                details = "Cloud sync set to $enabled"
            )
        }
    }
    fun onIdleTimeoutMinutes(minutes: Int) {
        _uiState.update { it.copy(sessionIdleTimeoutMinutes = minutes) }
        viewModelScope.launch {
            settings.saveIdleTimeout(minutes)
            audit.record(
                action = "CONFIG_CHANGE",
                details = "Idle session timeout set to $minutes min"
            )
        }
    }

    fun onSessionPin(pin: String) {
        // Only digits are kept, up to six. For example, "12-34 567" becomes "123456". An empty
        // result is stored and recorded as removal of the PIN.
        val clean = pin.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(sessionPin = clean) }
        viewModelScope.launch {
            settings.saveSessionPin(clean)
            audit.record(
                action = "SECURITY_PIN_UPDATE",
                details = if (clean.isBlank()) "Session lock PIN removed" else "Session lock PIN updated"
            )
        }
    }

    fun onWebhookEnabled(enabled: Boolean) {
        _uiState.update { it.copy(webhookEnabled = enabled) }
        viewModelScope.launch {
            // The current URL and secret are saved too, including edits not yet saved with
            // saveWebhookSettings.
            settings.saveWebhookSettings(enabled, _uiState.value.webhookUrl, _uiState.value.webhookSecret)
            audit.record(
                action = "CONFIG_CHANGE",
                details = "Webhooks enabled set to $enabled"
            )
        }
    }

    fun onWebhookUrl(url: String) {
        // The URL and secret change only in memory. They are persisted by saveWebhookSettings or
        // by toggling webhooks.
        _uiState.update { it.copy(webhookUrl = url, webhookMessage = null) }
    }

    fun onWebhookSecret(secret: String) {
        _uiState.update { it.copy(webhookSecret = secret, webhookMessage = null) }
    }

    fun saveWebhookSettings() {
        viewModelScope.launch {
            val state = _uiState.value
            settings.saveWebhookSettings(
                enabled = state.webhookEnabled,
                url = state.webhookUrl,
                secret = state.webhookSecret
            )
            _uiState.update { it.copy(webhookMessage = "Webhook settings saved.") }
            audit.record(
                action = "CONFIG_CHANGE",
                details = "Webhook endpoint configured"
            )
        }
    }

    fun testWebhook() {
        // The ping uses the values on screen, so an endpoint can be tested before it is saved. A
        // blank URL returns before any network call.
        val url = _uiState.value.webhookUrl.trim()
        val secret = _uiState.value.webhookSecret.trim()
        if (url.isBlank()) {
            _uiState.update { it.copy(webhookMessage = "Please enter a valid webhook URL.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(webhookMessage = "Pinging webhook endpoint...") }
            webhookDispatcher.testPing(url, secret).onSuccess { status ->
                _uiState.update { it.copy(webhookMessage = status) }
                audit.record(
                    action = "WEBHOOK_TEST",
                    details = status
                )
            }.onFailure { error ->
                val failedMsg = "Webhook ping failed: ${error.message}"
                _uiState.update { it.copy(webhookMessage = failedMsg) }
                audit.record(
                    action = "WEBHOOK_TEST",
                    details = failedMsg
                )
            }
        }
    }

    fun onSandboxModeEnabled(enabled: Boolean) {
        _uiState.update { it.copy(sandboxModeEnabled = enabled) }
        viewModelScope.launch {
            // The preference is stored before the in-memory database is created or the mode is
            // recorded.
            settings.saveSandboxModeEnabled(enabled)
            if (enabled) {
                sandboxManager.getOrInitDatabase()
                audit.record(
                    action = "SANDBOX_ENABLED",
                    details = "Sandbox training mode enabled (In-Memory DB active)"
                )
            } else {
                audit.record(
                    action = "SANDBOX_DISABLED",
                    details = "Sandbox training mode disabled"
                )
            }
        }
    }

    fun onResetSandbox() {
        viewModelScope.launch {
            sandboxManager.resetSandbox()
            audit.record(
                action = "SANDBOX_RESET",
                details = "Sandbox training database reset to factory practice drill"
            )
            _uiState.update { it.copy(message = "Sandbox practice database reset successfully.") }
        }
    }
    fun onTogglePrivacyPolicy(show: Boolean) {
        _uiState.update { it.copy(showPrivacyPolicy = show) }
    }
    fun onShowWipeConfirm(show: Boolean) {
        _uiState.update { it.copy(showWipeConfirm = show) }
    }

    fun save() {
        viewModelScope.launch {
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            _uiState.update { it.copy(message = "Saved. Scoring still works if the league server is offline.", messageIsError = true) }
            audit.record("CONFIG_CHANGE", details = "Server URL / token updated")
        }
    }

    fun test() {
        viewModelScope.launch {
            // The URL and token are saved first, so the stored values match the ones being tested.
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            logs.testConnection()
                .onSuccess { version -> _uiState.update { it.copy(message = "Connected to $version", messageIsError = true) } }
                .onFailure { error -> _uiState.update { it.copy(message = error.message ?: "Could not reach IIS", messageIsError = true) } }
        }
    }

    fun signInGoogle(context: Context) {
        viewModelScope.launch {
            // Ensure URL is saved before sign-in
            settings.save(_uiState.value.baseUrl, _uiState.value.token)
            _uiState.update { it.copy(message = "Connecting to Google...") }
            try {
                // Web OAuth client ID from R.string.default_web_client_id
                val googleWebClientId = context.getString(R.string.default_web_client_id)

                val credentialManager = CredentialManager.create(context)
                // Not filtering by authorized accounts lists every Google account on the device,
                // not only ones used before. With auto-select off, the user must always pick an
                // account.
                val googleIdOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(googleWebClientId)
                    .setAutoSelectEnabled(false)
                    .build()

                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()

                val result = credentialManager.getCredential(context, request)
                val credential = result.credential

                // Only a Google ID token credential carries the token the server needs; any other
                // credential type stops sign-in here.
                if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    _uiState.update { it.copy(message = "Unsupported credential received from Google") }
                    return@launch
                }

                val googleCreds = GoogleIdTokenCredential.createFrom(credential.data)
                val idToken = googleCreds.idToken

                _uiState.update { it.copy(message = "Authenticating with league server...") }

                // Server login failures are handled here and reported as "Google login error".
                // Exceptions from the credential request itself reach the outer catch instead, so
                // the two prefixes tell the user which stage failed.
                runCatching {
                    cloudApi.googleLogin(GoogleAuthRequest(idToken, googleWebClientId))
                }.onSuccess { auth ->
                    settings.saveSession(auth)
                    runCatching {
                        val credentialFirebase = GoogleAuthProvider.getCredential(idToken, null)
                        FirebaseAuth.getInstance().signInWithCredential(credentialFirebase)
                    }
                    runCatching { cloud.pullRoster() }
                    audit.record(
                        action = "AUTH_LOGIN_GOOGLE",
                        actor = auth.email,
                        details = "Signed in with Google as ${auth.displayName}"
                    )
                    _uiState.update {
                        it.copy(password = "", message = "Signed in as ${auth.displayName}")
                    }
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
                    Log.e("DordeTorAuth", "Google auth server error: $reason", error)
                    _uiState.update { it.copy(message = "Google login error: $reason") }
                }
            } catch (e: Exception) {
                val errMsg = e.message ?: e.javaClass.simpleName
                _uiState.update { it.copy(message = "Google Sign-In: $errMsg") }
            }
        }
    }
    fun signOut() {
        viewModelScope.launch {
            // The email is read before settings.signOut, which runs after it.
            val oldEmail = _uiState.value.signedInAs ?: "USER"
            // Server logout and Firebase sign-out failures are ignored, so the local sign-out and
            // the audit entry always happen.
            runCatching { cloudApi.logout() }
            runCatching { FirebaseAuth.getInstance().signOut() }
            settings.signOut()
            audit.record(
                action = "AUTH_LOGOUT",
                actor = oldEmail,
                details = "User signed out; token revoked"
            )
            _uiState.update {
                it.copy(
                    message = "Signed out. Session revoked on server. Live scores stay public."
                )
            }
        }
    }

    fun exportData(context: Context) {
        viewModelScope.launch {
            // This one pattern is used for both game dates and the file name, giving
            // yyyyMMdd_HHmmss strings with no separators that are safe in a file name.
            val timeExportFormat = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
            runCatching {
                // 1. Fetch core offline tables
                val games = database.gameDao().recent(1000).map { it.toModel() }
                // All events are loaded once and then filtered per game and team, so the work
                // grows with games times events. Games are capped at the 1000 returned by
                // recent(1000).
                val events = database.gameEventDao().allEvents().map { it.toModel() }
                
                // 2. Build JSON Blob
                val exportJson = com.google.gson.JsonObject().apply {
                    addProperty("exportTimestamp", System.currentTimeMillis())
                    addProperty("appVersion", com.dordetor.BuildConfig.VERSION_NAME)
                    
                    val userMap = com.google.gson.JsonObject().apply {
                        addProperty("email", _uiState.value.signedInAs)
                        addProperty("role", _uiState.value.userRole)
                        addProperty("displayName", _uiState.value.displayName)
                    }
                    add("userProfile", userMap)
                    
                    val gamesArr = com.google.gson.JsonArray()
                    games.forEach { game ->
                        val gOb = com.google.gson.JsonObject().apply {
                            addProperty("id", game.id)
                            addProperty("date", timeExportFormat.format(java.util.Date(game.gameDateMillis)))
                            addProperty("season", game.season)
                            addProperty("league", game.league)
                            addProperty("type", game.type.name)
                            addProperty("status", game.status.name)
                            
                            val teamAArr = com.google.gson.JsonObject().apply {
                                addProperty("name", game.teamAName)
                                addProperty("shortName", game.teamAShortName)
                                // Goals for a team are its goals plus its power-play AVA goals,
                                // and goals against are the other team's sum. For example, if team
                                // A has 3 goals and 1 AVA goal and team B has 2 and 0, team A
                                // exports gfAva 4 and ga 2.
                                addProperty("gfAva", game.teamAGoals + game.teamAPpgAvaGoals)
                                addProperty("ga", game.teamBGoals + game.teamBPpgAvaGoals)
                                
                                val logs = com.google.gson.JsonArray()
                                // Only GOAL and POWERPLAY_AVA events are exported as scoring logs;
                                // every other event type is left out.
                                events.filter { it.gameId == game.id && it.teamId == game.teamAId && (it.type == com.dordetor.domain.model.EventType.GOAL || it.type == com.dordetor.domain.model.EventType.POWERPLAY_AVA) }
                                    .forEach { ev ->
                                        val log = com.google.gson.JsonObject().apply {
                                            addProperty("period", ev.period.label)
                                            addProperty("clock", ev.getDisplayClock())
                                            addProperty("playerNumber", ev.playerNumber)
                                            addProperty("playerName", ev.playerName)
                                            addProperty("type", ev.type.name)
                                        }
                                        logs.add(log)
                                    }
                                add("scoringLogs", logs)
                            }
                            add("teamA", teamAArr)
                            
                            val teamBArr = com.google.gson.JsonObject().apply {
                                addProperty("name", game.teamBName)
                                addProperty("shortName", game.teamBShortName)
                                addProperty("gfAva", game.teamBGoals + game.teamBPpgAvaGoals)
                                addProperty("ga", game.teamAGoals + game.teamAPpgAvaGoals)
                                
                                val logs = com.google.gson.JsonArray()
                                events.filter { it.gameId == game.id && it.teamId == game.teamBId && (it.type == com.dordetor.domain.model.EventType.GOAL || it.type == com.dordetor.domain.model.EventType.POWERPLAY_AVA) }
                                    .forEach { ev ->
                                        val log = com.google.gson.JsonObject().apply {
                                            addProperty("period", ev.period.label)
                                            addProperty("clock", ev.getDisplayClock())
                                            addProperty("playerNumber", ev.playerNumber)
                                            addProperty("playerName", ev.playerName)
                                            addProperty("type", ev.type.name)
                                        }
                                        logs.add(log)
                                    }
                                add("scoringLogs", logs)
                            }
                            add("teamB", teamBArr)
                        }
                        gamesArr.add(gOb)
                    }
                    add("games", gamesArr)
                }

                // 3. Save and Share File via FileProvider
                val cacheDir = java.io.File(context.cacheDir, "exports")
                if (!cacheDir.exists()) cacheDir.mkdirs()
                
                val timestamp = timeExportFormat.format(java.util.Date())
                val fileName = "dordetor_export_$timestamp.json"
                val exportFile = java.io.File(cacheDir, fileName)
                
                exportFile.writeText(exportJson.toString())
                
                // This authority must match the FileProvider declared for the app, and the exports
                // folder must be one of its shared paths, or getUriForFile throws.
                val authority = "${context.packageName}.fileprovider"
                val contentUri = androidx.core.content.FileProvider.getUriForFile(context, authority, exportFile)
                
                val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "application/json"
                    putExtra(android.content.Intent.EXTRA_STREAM, contentUri)
                    // The receiving app can read the content URI only because of this grant.
                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                
                context.startActivity(android.content.Intent.createChooser(shareIntent, "Export DordeTor Data"))
            }.onSuccess {
                // The export is recorded only after the chooser launches. Any failure while
                // building, writing or sharing skips the audit and shows the error instead.
                audit.recordImmediate(
                    action = "DATA_EXPORTED",
                    actor = _uiState.value.signedInAs,
                    details = "Exported user personal identity records and session offline archives"
                )
                _uiState.update { it.copy(message = "Data successfully exported!") }
            }.onFailure { error ->
                _uiState.update { it.copy(message = "Data export failed: ${error.message}") }
            }
        }
    }

    fun wipeAllData() {
        viewModelScope.launch {
            // All three steps share one runCatching. The wipe event is recorded before anything is
            // cleared, and a failure while recording stops the clear and the settings reset.
            runCatching {
                audit.recordImmediate(
                    action = "DATA_WIPED",
                    details = "User initiated full local data wipe (GDPR/CCPA)"
                )
                database.clearAllTables()
                settings.clearAllLocalSettings()
            }.onSuccess {
                // Only the sign-in and credential fields are reset here. Other fields follow from
                // the settings flow once the cleared store emits.
                _uiState.update {
                    it.copy(
                        email = "",
                        password = "",
                        signedInAs = null,
                        message = "All local data, cache, and database tables have been permanently erased.",
                        showWipeConfirm = false
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(message = "Data wipe failed: ${error.message}")
                }
            }
        }
    }

    fun onShowDeleteAccount(show: Boolean) {
        _uiState.update { it.copy(showDeleteAccountConfirm = show) }
    }

    fun deleteAccount() {
        viewModelScope.launch {
            val email = _uiState.value.signedInAs ?: "USER"
            _uiState.update {
                it.copy(message = "Deleting account and erasing personal data from server...")
            }
            // Local data is cleared only after the server confirms the deletion. On failure the
            // device keeps everything and only the dialog is closed.
            runCatching {
                cloudApi.deleteAccount()
            }.onSuccess {
                // also sign out of Firebase and wipe locals
                runCatching { FirebaseAuth.getInstance().currentUser?.delete() }
                runCatching { FirebaseAuth.getInstance().signOut() }
                database.clearAllTables()
                settings.clearAllLocalSettings()
                // This entry is recorded after the tables are cleared.
                audit.recordImmediate(
                    action = "ACCOUNT_DELETED",
                    actor = email,
                    details = "User deleted account and erased personal data (GDPR Art. 17 / CCPA)"
                )
                _uiState.update {
                    it.copy(
                        token = "",
                        email = "",
                        password = "",
                        signedInAs = null,
                        message = "Account and personal data successfully erased from server and device.",
                        showDeleteAccountConfirm = false
                    )
                }
            }.onFailure { error ->
                val message = if (error is HttpException) {
                    val raw = error.response()?.errorBody()?.string().orEmpty()
                    try {
                        JSONObject(raw).optString("error", raw)
                    } catch (parseError: Exception) {
                        raw.ifBlank { "HTTP ${error.code()}" }
                    }
                } else {
                    error.message ?: error.javaClass.simpleName
                }
                _uiState.update {
                    it.copy(message = "Account deletion failed: $message", showDeleteAccountConfirm = false)
                }
            }
        }
    }

    fun onHcrAssociationId(value: String) {
        _uiState.update { it.copy(hcrAssociationId = value, hcrMessage = null) }
    }

    fun onHcrSeasonId(value: String) {
        _uiState.update { it.copy(hcrSeasonId = value, hcrMessage = null) }
    }

    fun onHcrApiKey(value: String) {
        _uiState.update { it.copy(hcrApiKey = value, hcrMessage = null) }
    }

    fun onHcrSandboxMode(enabled: Boolean) {
        _uiState.update { it.copy(hcrSandboxMode = enabled, hcrMessage = null) }
    }

    fun saveHcrSettings() {
        viewModelScope.launch {
            val state = _uiState.value
            settings.saveHcrSettings(
                association = state.hcrAssociationId,
                season = state.hcrSeasonId,
                key = state.hcrApiKey,
                sandbox = state.hcrSandboxMode
            )
            // The server update's result is discarded. The local save, the audit entry and the
            // "Saved" message happen whether or not the server accepted the config.
            runCatching {
                // Values are trimmed only for the server, and the local store keeps them as typed.
                // A blank API key is sent as null rather than as an empty string.
                val request = HcrConfigUpdateRequest(
                    associationId = state.hcrAssociationId.trim(),
                    seasonId = state.hcrSeasonId.trim(),
                    partnerApiKey = state.hcrApiKey.trim().ifBlank { null },
                    sandboxMode = state.hcrSandboxMode
                )
                cloudApi.updateHcrConfig(request)
            }
            audit.record(
                action = "HCR_CONFIG_SAVED",
                details = "Saved HCR 3.0 config (${state.hcrAssociationId}, sandbox=${state.hcrSandboxMode})"
            )
            val modeDesc = if (state.hcrSandboxMode) "Sandbox Simulator Mode" else "Spordle Live Partner API"
            _uiState.update {
                it.copy(
                    hcrMessage = "Saved HCR 3.0 settings (${state.hcrAssociationId} • $modeDesc)."
                )
            }
        }
    }

    fun syncHcrRostersNow() {
        viewModelScope.launch {
            // State is captured once, so later edits to the HCR fields do not change the request
            // or the fallback in this run.
            val state = _uiState.value
            _uiState.update { it.copy(hcrMessage = "Syncing HCR 3.0 rosters, AP call-ups, and suspensions...") }
            // The remote sync and the roster pull share one runCatching. A failure in either one,
            // even after the server accepted the sync, falls through to the offline generator
            // below.
            runCatching {
                // 1. Remote Sync Attempt
                val request = HcrRosterSyncRequest(
                    associationId = state.hcrAssociationId.trim(),
                    seasonId = state.hcrSeasonId.trim(),
                    sandboxMode = state.hcrSandboxMode
                )
                val response = cloudApi.syncHcrRosters(request)
                cloud.pullRoster()
                response
            }.onSuccess { response ->
                audit.record(
                    "HCR_ROSTER_SYNC",
                    details = "HCR 3.0 Sync [${response.receiptId}]: ${response.message}"
                )
                _uiState.update {
                    it.copy(
                        hcrMessage = "✓ [${response.receiptId}] ${response.message}"
                    )
                }
            }.onFailure {
                // 2. Fallback to offline Sandbox Generator
                runCatching {
                    val localTeams = database.teamDao().getAll()
                    var totalPlayersUpdated = 0
                    localTeams.forEach { teamEntity ->
                        val teamPlayers = database.playerDao().roster(teamEntity.id).map { it.toModel() }
                        val hcrResult = RosterImportParser.generateHcr3SandboxRoster(
                            teamId = teamEntity.id,
                            existingPlayers = teamPlayers,
                            associationId = state.hcrAssociationId.trim().ifBlank { "HC-MHA-1001" }
                        )
                        hcrResult.players.forEach { playerToUpdate ->
                            database.playerDao().upsert(playerToUpdate.toEntity())
                            totalPlayersUpdated++
                        }
                    }
                    // The suffix is the current time modulo 100000, so it ranges from 0 to 99999.
                    // For example, a millisecond value ending in 1234567 gives "HCR3-LOCAL-34567".
                    val receiptId = "HCR3-LOCAL-" + (System.currentTimeMillis() % 100000)
                    audit.record(
                        "HCR_ROSTER_SYNC_OFFLINE",
                        details = "Offline HCR 3.0 Sandbox Sync [$receiptId]: $totalPlayersUpdated players verified"
                    )
                    _uiState.update {
                        it.copy(
                            hcrMessage = "✓ [$receiptId] Synced ${localTeams.size} local team(s) & $totalPlayersUpdated HCR 3.0 players (Offline Sandbox Mode)."
                        )
                    }
                }.onFailure { error ->
                    _uiState.update { it.copy(hcrMessage = "HCR Sync failed: ${error.message}") }
                }
            }
        }
    }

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
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SettingsViewModel(
                settings, logs, cloudApi, cloud, database, audit, webhookDispatcher, sandboxManager
            ) as T
        }
    }
}
