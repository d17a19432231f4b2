/*
 * Keeps one game's check-in list in a StateFlow for the screen. Settings are read once at start,
 * then rows are reloaded from the cloud. Each reload fetches cloud attendance, pushes the locally
 * stored teams and rosters when the game loads, and merges the two. Local roster players take
 * cloud values when a row with the same player id exists, and cloud rows for other players are
 * appended. Check-in and verify go to the API and trigger another reload on success; any failure
 * message lands in status.
 */
package com.dordetor.ui.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.GameRepository
import com.dordetor.data.remote.AttendanceDto
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Coach check-in / verify for one game's attendance, refreshed from the cloud. */
class CheckInViewModel(
    private val gameId: String,
    private val api: CloudApi,
    private val settings: SettingsStore,
    // Used to resolve the local roster and push it to the cloud before matching attendance.
    private val games: GameRepository,
    private val cloud: CloudSync,
) : ViewModel() {

    /**
     * Mutable backing state. Every change goes through update with a copy, so readers see whole
     * snapshots.
     */
    private val _uiState = MutableStateFlow(CheckInUiState())
    val uiState: StateFlow<CheckInUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val settingsState = settings.current()
            // Settings are applied before the first refresh, so canVerify and playerId are set
            // before any rows arrive.
            _uiState.update { it.copy(canVerify = settingsState.canScore(), playerId = settingsState.playerId) }
            refresh()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // If fetching attendance fails, existing rows stay untouched and only status is set to
            // the exception message.
            runCatching { api.attendance(gameId) }
                .onSuccess { attendance ->
                    // Push the local teams and rosters to the cloud first; failures here are ignored.
                    val game = games.load(gameId)
                    if (game != null) {
                        // Pushes run in order: home team, away team, then each player. runCatching
                        // drops any failure so the merge below still runs.
                        runCatching {
                            cloud.pushTeam(game.game.home)
                            cloud.pushTeam(game.game.away)
                            (game.game.homeRoster + game.game.awayRoster).forEach { cloud.pushPlayer(it) }
                        }
                    }
                    // Match against the local roster only when there is one; players without
                    // a cloud row default to eligible with status "In".
                    val allLocal = if (game == null) emptyList()
                        else game.game.homeRoster + game.game.awayRoster
                    // Example: roster players A and B, with cloud rows for B and C. The result is
                    // A with defaults, B with cloud values, then C as an extra.
                    val localRows = if (allLocal.isEmpty()) emptyList() else allLocal.map { p ->
                        val a = attendance.firstOrNull { it.playerId == p.id }
                        AttendanceDto(
                            gameId = gameId, playerId = p.id, playerName = p.name,
                            number = p.number, teamId = p.teamId,
                            checkedIn = a?.checkedIn ?: false, verified = a?.verified ?: false,
                            eligible = a?.eligible ?: true, blockReason = a?.blockReason,
                            affiliate = a?.affiliate ?: false, status = a?.status ?: "In",
                            note = a?.note,
                        )
                    }
                    // keep cloud rows for players that are not in the local rosters
                    val extras = attendance.filter { cloudRow -> localRows.none { it.playerId == cloudRow.playerId } }
                    // With no local game or an empty roster, the cloud rows are shown as-is, in
                    // cloud order.
                    val rows = if (allLocal.isEmpty()) attendance else localRows + extras
                    // A successful load clears any earlier error in status.
                    _uiState.update { it.copy(rows = rows, status = null) }
                }
                .onFailure { e -> _uiState.update { it.copy(status = e.message) } }
        }
    }

    fun checkIn(playerId: String) {
        viewModelScope.launch {
            // An ineligible player cannot be checked in; show the block reason instead.
            val row = _uiState.value.rows.firstOrNull { it.playerId == playerId }
            // A player with no row, for example before rows load, passes this check and goes
            // straight to the API.
            if (row != null && !row.eligible) {
                _uiState.update {
                    it.copy(status = row.blockReason ?: "Player cannot dress")
                }
                return@launch
            }
            // On success, refresh launches its own coroutine and is not awaited here.
            runCatching { api.checkIn(gameId, playerId) }
                .onSuccess { refresh() }
                .onFailure { e -> _uiState.update { it.copy(status = e.message) } }
        }
    }

    /**
     * Unlike checkIn, verify does no eligibility check and does not consult canVerify.
     */
    fun verify(playerId: String) {
        viewModelScope.launch {
            runCatching { api.verify(gameId, playerId) }
                .onSuccess { refresh() }
                .onFailure { e -> _uiState.update { it.copy(status = e.message) } }
        }
    }

    companion object {
        /**
         * The returned factory captures these arguments and ignores modelClass, casting unchecked
         * to whatever type is requested.
         */
        fun factory(gameId: String, api: CloudApi, settings: SettingsStore, games: GameRepository, cloud: CloudSync): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    CheckInViewModel(gameId, api, settings, games, cloud) as T
            }
    }
}
