/*
 * Exposes one StateFlow of league-operations screen state, fed by the settings store's session
 * stream and by the results of cloud calls. An init collector copies session fields and permission
 * checks into that state for as long as the view model lives. The action methods launch coroutines
 * in viewModelScope that call SettingsStore or CloudApi and write loading flags, the user list and
 * success or error messages back into the same state through update. loadUsers depends on
 * canAssignLeagueOps, which only the session collector sets.
 */
package com.dordetor.ui.league

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.RoleChangeRequest
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.model.BirthdayWishConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeagueOpsViewModel(
    private val settings: SettingsStore,
    private val api: CloudApi
) : ViewModel() {

    /**
     * The private mutable flow is the only place state is written; uiState is its read-only view.
     */
    private val _uiState = MutableStateFlow(LeagueOpsUiState())
    val uiState: StateFlow<LeagueOpsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled. Each emission overwrites only the
            // session-derived fields and keeps messages, loading flags and the user list. Blank
            // name and email become null, and a blank preferred league falls back to "AAA".
            settings.settings.collect { session ->
                _uiState.update { it.copy(
                    signedIn = session.signedIn,
                    userDisplayName = session.displayName.ifBlank { null },
                    userEmail = session.email.ifBlank { null },
                    roles = session.roles,
                    preferredLeague = session.preferredLeague.ifBlank { "AAA" },
                    isAppAdmin = session.isAppAdmin,
                    isIT = session.isIT,
                    isLeagueOps = session.isLeagueOps,
                    isLeagueOffice = session.isLeagueOps,
                    isLeagueOfficial = session.isLeagueOfficial,
                    canScore = session.canScore(),
                    canCheckInTeam = session.canCheckInTeam(),
                    canCheckInSelf = session.canCheckInSelf(),
                    canAssignLeagueOps = session.canAssignLeagueOps(),
                    birthdayWish = session.birthdayWish
                ) }
            }
        }
    }

    /**
     * Saves the config and then reports the outcome; with triggerImmediately the saved copy is
     * forced enabled and given a fresh millisecond token.
     */
    fun saveBirthdayWish(config: BirthdayWishConfig, triggerImmediately: Boolean = false) {
        viewModelScope.launch {
            var targetConfig = config
            if (triggerImmediately) {
                // Enable the wish and stamp it with the current time.
                targetConfig = targetConfig.copy(enabled = true, manualTriggerToken = System.currentTimeMillis())
            }
            settings.saveBirthdayWish(targetConfig)

            // The message follows the saved config's isConfigured, so a config that is not
            // configured reports that the wish was cleared.
            val successMsg = if (targetConfig.isConfigured) {
                "🎂 Birthday wish for ${targetConfig.recipientName} scheduled (${targetConfig.scheduleSummary()}) by ${targetConfig.selectedByRole}."
            } else {
                "🎂 Scoreboard birthday wish cleared."
            }
            _uiState.update { it.copy(successMessage = successMsg, errorMessage = null) }
        }
    }

    fun loadUsers() {
        // Checked synchronously against current state, so until a session granting the permission
        // has been collected the call does nothing.
        if (!_uiState.value.canAssignLeagueOps) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingUsers = true, errorMessage = null) }
            // runCatching routes any thrown error to the failure branch, which uses a fixed text
            // when the exception has no message.
            runCatching { api.listUsers() }
                .onSuccess { users ->
                    _uiState.update { it.copy(usersList = users, isLoadingUsers = false) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(errorMessage = e.message ?: "Failed to load user accounts", isLoadingUsers = false) }
                }
        }
    }

    /**
     * Blank ids are sent as null rather than as empty strings, so a teamId of "" becomes null in
     * the request.
     */
    fun assignUserRole(userId: String, role: String, leagueId: String?, teamId: String?, playerId: String?) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingUsers = true, errorMessage = null, successMessage = null) }
            runCatching {
                val req = RoleChangeRequest(
                    role = role,
                    teamId = teamId?.takeIf { it.isNotBlank() },
                    playerId = playerId?.takeIf { it.isNotBlank() },
                    leagueId = leagueId?.takeIf { it.isNotBlank() }
                )
                api.changeRole(userId, req)
            }
                .onSuccess {
                    _uiState.update { it.copy(successMessage = "Successfully updated user permission to $role.") }
                    // isLoadingUsers stays true here and is cleared by loadUsers when its fetch
                    // finishes.
                    loadUsers() // Refresh user list
                }
                .onFailure { e ->
                    _uiState.update { it.copy(errorMessage = e.message ?: "Failed to assign role", isLoadingUsers = false) }
                }
        }
    }

    /**
     * Clears both messages together, for example after the screen has shown them.
     */
    fun dismissMessages() {
        _uiState.update { it.copy(errorMessage = null, successMessage = null) }
    }

    companion object {
        fun factory(
            settings: SettingsStore,
            api: CloudApi
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create ignores modelClass and returns a
            // LeagueOpsViewModel for every request.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LeagueOpsViewModel(settings, api) as T
            }
        }
    }
}
