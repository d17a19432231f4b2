/*
 * Keeps the schedule screen's state in one StateFlow, folding in the settings and team-list flows,
 * and loads games from the cloud API or, when that yields nothing, from a locally seeded schedule.
 * createSlot and setStatus call the API and, on success, call refresh so the list reloads; on
 * failure they put the error message into status. scoreSlot is a suspend call that turns a remote
 * snapshot into a local game id, creating the game if needed, and queues it for cloud sync.
 */
package com.dordetor.ui.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.GameStatusRequest
import com.dordetor.data.remote.ScheduleRequest
import com.dordetor.data.remote.SettingsStore
import com.dordetor.data.remote.isFutureGame
import com.dordetor.domain.model.RulePack
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScheduleViewModel(
    private val api: CloudApi,
    private val settings: SettingsStore,
    private val teams: TeamRepository,
    private val games: GameRepository,
    private val cloud: CloudSync,
) : ViewModel() {

    /**
     * update is atomic, so the collectors and actions below can each change their own fields
     * without overwriting one another.
     */
    private val _uiState = MutableStateFlow(ScheduleUiState())
    val uiState: StateFlow<ScheduleUiState> = _uiState.asStateFlow()

    /**
     * Both collectors run for the ViewModel's lifetime, so admin flags and teams stay current
     * while the screen is open.
     */
    init {
        viewModelScope.launch {
            settings.settings.collect { s ->
                _uiState.update {
                    it.copy(isAdmin = s.isAdmin, canScore = s.canScore(), baseUrl = s.baseUrl)
                }
            }
        }
        viewModelScope.launch {
            teams.observeTeams().collect { list ->
                _uiState.update { it.copy(teams = list) }
            }
        }
        refresh()
    }

    fun onHome(id: String) = _uiState.update { it.copy(homeId = id) }
    fun onAway(id: String) = _uiState.update { it.copy(awayId = id) }
    fun onRink(value: String) = _uiState.update { it.copy(rink = value) }

    fun refresh() {
        viewModelScope.launch {
            // runCatching turns any failure into null, so an unreachable server and an empty
            // schedule both take the local fallback.
            val remote = runCatching { api.schedule() }.getOrNull()
            if (!remote.isNullOrEmpty()) {
                _uiState.update { it.copy(games = remote, status = null) }
                return@launch
            }
            // Fall back to a locally seeded schedule when the server has none or is unreachable
            val local = DevScheduleSeeder.getOrSeedSchedule(teams, games)
            _uiState.update { it.copy(games = local, status = null) }
        }
    }

    fun createSlot() {
        viewModelScope.launch {
            val s = _uiState.value
            // Needs two different, non-blank teams; otherwise it returns without setting a status
            // message.
            if (s.homeId.isBlank() || s.awayId.isBlank() || s.homeId == s.awayId) return@launch
            runCatching {
                api.createScheduledGame(
                    ScheduleRequest(
                        homeTeamId = s.homeId,
                        awayTeamId = s.awayId,
                        rink = s.rink.ifBlank { null },
                    ),
                )
            }.onSuccess {
                refresh()
            }.onFailure { t ->
                _uiState.update { it.copy(status = t.message) }
            }
        }
    }

    /**
     * winnerTeamId defaults to null, so a status change can be sent without naming a winner.
     */
    fun setStatus(gameId: String, status: String, winnerTeamId: String? = null) {
        viewModelScope.launch {
            runCatching {
                api.setGameStatus(
                    gameId,
                    GameStatusRequest(status = status, winnerTeamId = winnerTeamId),
                )
            }.onSuccess {
                refresh()
            }.onFailure { t ->
                _uiState.update { it.copy(status = t.message) }
            }
        }
    }

    /** Resolve a local game id for scoring, creating the game from the snapshot if needed. */
    suspend fun scoreSlot(snapshot: GameSnapshotDto): String? {
        // Future games are refused with a message, and no local game is created.
        if (isFutureGame(snapshot.scheduledStartUtc, snapshot.status)) {
            _uiState.update { it.copy(status = "Future scheduled games cannot be started early. Only today's games can be started.") }
            return null
        }
        // A game already stored under the snapshot id is reused and queued for sync again.
        games.load(snapshot.id)?.let { detail ->
            cloud.enqueueGame(detail.game.id)
            return detail.game.id
        }
        // Returns null without a status message when either team is missing locally.
        val home = teams.getTeam(snapshot.homeTeamId) ?: return null
        val away = teams.getTeam(snapshot.awayTeamId) ?: return null
        // Reusing the snapshot id means a later call finds this game through games.load.
        val created = games.createGame(home, away, RulePack.HOUSE, id = snapshot.id)
        cloud.enqueueGame(created.game.id)
        return created.game.id
    }

    companion object {
        /**
         * create ignores modelClass and always builds a ScheduleViewModel, hence the unchecked
         * cast.
         */
        fun factory(
            api: CloudApi,
            settings: SettingsStore,
            teams: TeamRepository,
            games: GameRepository,
            cloud: CloudSync,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ScheduleViewModel(api, settings, teams, games, cloud) as T
        }
    }
}
