/*
 * Drives the new-game setup screen by keeping all form input in one state flow and sending
 * one-shot navigation effects through a channel. While the view model lives, `init` keeps
 * `canScore` and the team list current and loads the schedule once. A game starts either from a
 * scheduled snapshot, which reuses a stored game with that id or creates one, or from manually
 * chosen teams with an edited rule pack. Each path saves the game first, then enqueues it for
 * cloud sync, then asks the screen to navigate.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.SettingsStore
import com.dordetor.data.remote.isFutureGame
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.importScore
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ScoringMode

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NewGameViewModel(
    private val teams: TeamRepository,
    private val games: GameRepository,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    private val api: CloudApi,
) : ViewModel() {

    /**
     * Every change goes through `update`, which applies each lambda atomically to the latest
     * state, so the collectors and the input handlers never overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(NewGameUiState())
    val uiState: StateFlow<NewGameUiState> = _uiState.asStateFlow()

    /**
     * `trySend` on a buffered channel does not suspend, and `receiveAsFlow` hands each effect to
     * just one collector.
     */
    private val _effects = Channel<SetupEffect>(Channel.BUFFERED)
    val effects: Flow<SetupEffect> = _effects.receiveAsFlow()

    /**
     * Both collectors run until `viewModelScope` is cancelled.
     */
    init {
        viewModelScope.launch {
            settings.settings.collect { session ->
                _uiState.update { it.copy(canScore = session.canScore()) }
            }
        }

        viewModelScope.launch {
            // Team choices already made are kept, and only missing ones default to the first and
            // second teams. Example: list [A, B] with nothing chosen gives home A, away B,
            // `canStart` true; a single team leaves away null, so `canStart` is false.
            teams.observeTeams().collect { teamList ->
                _uiState.update { state ->
                    val home = state.homeId ?: teamList.getOrNull(0)?.id
                    val away = state.awayId ?: teamList.getOrNull(1)?.id
                    state.copy(
                        teams = teamList,
                        homeId = home,
                        awayId = away,
                        canStart = home != null && away != null && home != away,
                    )
                }
            }
        }

        loadTodaySchedule()
    }

    private fun loadTodaySchedule() {
        viewModelScope.launch {
            // If the call fails, the error is swallowed and the previous `todayScheduledGames`
            // stays in place.
            runCatching { api.schedule() }
                .onSuccess { games ->
                    _uiState.update {
                        it.copy(
                            // Keep only games that are not in the future and are still playable
                            todayScheduledGames = games.filter { g ->
                                !isFutureGame(g.scheduledStartUtc, g.status) &&
                                    g.status != "FINAL" &&
                                    g.status != "CANCELLED" &&
                                    g.status != "POSTPONED" &&
                                    g.status != "FORFEIT"
                            },
                        )
                    }
                }
        }
    }

    /**
     * `canStart` needs the other side to be set and different from this side.
     */
    fun onHome(id: String) {
        _uiState.update { it.copy(homeId = id, canStart = id != it.awayId && it.awayId != null) }
    }

    fun onAway(id: String) {
        _uiState.update { it.copy(awayId = id, canStart = id != it.homeId && it.homeId != null) }
    }

    /**
     * Keeps at most two digits, for example "1a23" becomes "12"; range limits are applied later in
     * `startGame`.
     */
    fun onPeriodMinutes(value: String) {
        _uiState.update { it.copy(periodMinutes = value.filter { c -> c.isDigit() }.take(2)) }
    }

    fun onScoringMode(value: ScoringMode) {
        _uiState.update { it.copy(scoringMode = value) }
    }

    fun onImportResult(value: Boolean) {
        _uiState.update { it.copy(importResult = value) }
    }

    fun onImportHome(value: String) {
        _uiState.update { it.copy(importHome = value.filter(Char::isDigit).take(2)) }
    }

    fun onImportAway(value: String) {
        _uiState.update { it.copy(importAway = value.filter(Char::isDigit).take(2)) }
    }

    /**
     * The permission check and the future-game check both set a status message and return before
     * any coroutine starts.
     */
    fun selectScheduledGame(snapshot: GameSnapshotDto) {
        if (!_uiState.value.canScore) {
            _uiState.update {
                it.copy(
                    statusMessage = "Only scorekeepers, referees, or league ops accounts can start games.",
                )
            }
            return
        }
        if (isFutureGame(snapshot.scheduledStartUtc, snapshot.status)) {
            _uiState.update {
                it.copy(
                    statusMessage = "Future scheduled games cannot be started early. Only today's games can be started.",
                )
            }
            return
        }
        viewModelScope.launch {
            // A stored game whose id equals the snapshot id is reopened and enqueued again rather
            // than created a second time.
            val existing = games.load(snapshot.id)
            if (existing != null) {
                cloud.enqueueGame(existing.game.id)
                _effects.trySend(SetupEffect.OpenLive(existing.game.id))
                return@launch
            }
            // Tries a direct lookup first, then the first list emitted by `observeTeams`.
            val home = teams.getTeam(snapshot.homeTeamId) ?: teams.observeTeams().first().firstOrNull { it.id == snapshot.homeTeamId }
            val away = teams.getTeam(snapshot.awayTeamId) ?: teams.observeTeams().first().firstOrNull { it.id == snapshot.awayTeamId }
            if (home == null || away == null) {
                _uiState.update { it.copy(statusMessage = "Teams for this match could not be found locally.") }
                return@launch
            }
            // Giving the snapshot id to `createGame` is what lets the `load` check above find this
            // game the next time.
            val created = games.createGame(home, away, RulePack.HOUSE, snapshot.id)
            cloud.enqueueGame(created.game.id)
            _effects.trySend(SetupEffect.OpenLive(created.game.id))
        }
    }

    /**
     * Returns without any message if a chosen id is not in the team list or both sides are the
     * same team.
     */
    fun startGame() {
        val state = _uiState.value
        val home = state.teams.firstOrNull { it.id == state.homeId } ?: return
        val away = state.teams.firstOrNull { it.id == state.awayId } ?: return
        if (home.id == away.id) return

        val defaultMinutes = (RulePack.HOUSE.periodLengthMs / 60_000L).toInt()
        // Examples: "90" becomes 60, "0" becomes 1, and an empty field falls back to the `HOUSE`
        // length in whole minutes.
        val periodMinutes = state.periodMinutes.toIntOrNull()?.coerceIn(1, 60) ?: defaultMinutes

        // `state` was read before the launch, so edits made while the game is being created have
        // no effect on it.
        viewModelScope.launch {
            val rulePack = RulePack.HOUSE.copy(
                periodLengthMs = periodMinutes * 60_000L,
                scoringMode = state.scoringMode,
            )
            val created = games.createGame(home, away, rulePack)
            // A missing or non-numeric imported score counts as 0. The engine's state after the
            // import is saved over the new game, and the screen opens the sheet rather than the
            // live view.
            if (state.importResult) {
                val engine = DefaultGameEngine(created.game, created.state)
                engine.importScore(
                    state.importHome.toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    state.importAway.toIntOrNull()?.coerceAtLeast(0) ?: 0,
                )
                games.saveSnapshot(created.game.id, home.id, away.id, engine.state())
                cloud.enqueueGame(created.game.id)
                _effects.trySend(SetupEffect.OpenSheet(created.game.id))
                return@launch
            }
            cloud.enqueueGame(created.game.id)
            _effects.trySend(SetupEffect.OpenLive(created.game.id))
        }
    }

    companion object {
        fun factory(
            teams: TeamRepository,
            games: GameRepository,
            cloud: CloudSync,
            settings: SettingsStore,
            api: CloudApi,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // `modelClass` is ignored, so every request gets a `NewGameViewModel` built from the
            // captured dependencies.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NewGameViewModel(teams, games, cloud, settings, api) as T
        }
    }
}
