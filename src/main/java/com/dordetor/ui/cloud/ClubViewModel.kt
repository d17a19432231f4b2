/*
 * Keeps the club screen's state in one StateFlow and fills it from the cloud API. Each settings
 * emission recomputes the team, admin and posting rights, then starts a refresh. A refresh reloads
 * the feed, announcements, chat, leaderboards and standings; a failed network call there yields an
 * empty value rather than an error. Posting chat or an announcement reads the drafts from state,
 * clears them on success and refreshes, or stores the error message in status. A companion factory
 * builds the model from its three collaborators.
 */
package com.dordetor.ui.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.remote.AnnouncementDto
import com.dordetor.data.remote.ChatDto
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LeaderboardsDto
import com.dordetor.data.remote.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ClubViewModel(
    private val api: CloudApi,
    private val settings: SettingsStore,
    private val cloud: CloudSync
) : ViewModel() {
    private val _uiState = MutableStateFlow(ClubUiState())
    val uiState: StateFlow<ClubUiState> = _uiState.asStateFlow()
    /**
     * The refresh in flight; a new refresh cancels it so a slower, older load cannot overwrite
     * newer results.
     */
    private var refreshJob: Job? = null

    init {
        viewModelScope.launch {
            settings.settings.collect { value ->
                val canPost = value.isAdmin || (value.signedIn && value.canManageTeam(value.teamId))
                _uiState.update {
                    it.copy(teamId = value.teamId, isAdmin = value.isAdmin, canPostAnnouncement = canPost, isPublicUser = value.isPublicUser)
                }
                // Runs on every settings emission, so a team switch reloads chat for the new team
                // at once.
                refresh()
            }
        }
    }

    fun onDraft(value: String) = _uiState.update { it.copy(draft = value) }
    fun onTitle(value: String) = _uiState.update { it.copy(title = value) }
    fun onBody(value: String) = _uiState.update { it.copy(body = value) }

    fun refresh() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val teamId = _uiState.value.teamId
            // Fall back to the public feed when the member feed cannot be loaded.
            val feed = runCatching { api.feed() }.getOrElse { runCatching { api.publicFeed() }.getOrDefault(emptyList()) }
            val announcements = runCatching { api.publicAnnouncements() }.getOrDefault(emptyList())
            // A blank team id skips the chat request entirely and shows an empty chat.
            val chat = if (teamId.isBlank()) emptyList() else runCatching { api.chat(teamId) }.getOrDefault(emptyList())
            val boards = runCatching { api.leaderboards() }.getOrDefault(LeaderboardsDto())
            val championships = cloud.cloudStandings()
            // Throws if this refresh was cancelled while its calls ran, so its stale results are
            // never written to state.
            ensureActive()
            _uiState.update {
                it.copy(
                    feed = feed,
                    chat = chat,
                    announcements = announcements,
                    standings = championships,
                    leaderboards = boards.skaters,
                    goalieLeaderboards = boards.goalies,
                    status = null
                )
            }
        }
    }

    fun sendChat() {
        viewModelScope.launch {
            val teamId = _uiState.value.teamId
            val text = _uiState.value.draft.trim()
            // A blank team or whitespace-only draft returns without setting any status.
            if (teamId.isBlank() || text.isEmpty()) return@launch
            runCatching { api.postChat(teamId, ChatDto(teamId = teamId, body = text)) }
                .onSuccess {
                    _uiState.update { state -> state.copy(draft = "") }
                    refresh()
                }
                .onFailure { error -> _uiState.update { it.copy(status = error.message) } }
        }
    }

    fun postAnnouncement() {
        viewModelScope.launch {
            val title = _uiState.value.title.trim()
            val body = _uiState.value.body.trim()
            if (title.isEmpty() || body.isEmpty()) return@launch
            runCatching {
                // Blank team ids are sent as null rather than an empty string.
                val teamId = _uiState.value.teamId.takeIf { it.isNotBlank() }
                // Admin announcements always carry a null team id; others carry their team's id.
                api.postAnnouncement(AnnouncementDto(teamId = if (_uiState.value.isAdmin) null else teamId, title = title, body = body))
            }
                .onSuccess {
                    _uiState.update { state -> state.copy(title = "", body = "") }
                    refresh()
                }
                .onFailure { error -> _uiState.update { it.copy(status = error.message) } }
        }
    }

    companion object {
        fun factory(api: CloudApi, settings: SettingsStore, cloud: CloudSync): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The factory ignores the requested class and always returns a ClubViewModel,
                // hence the unchecked cast.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = ClubViewModel(api, settings, cloud) as T
            }
    }
}
