package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.repository.GameRepository
import com.dordetor.domain.engine.addIncidentReport
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.TeamSide
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The scorekeeper's single source of truth during a game.
 */
class LiveGameViewModel(
    private val gameRepository: GameRepository,
    private val dispatchers: DispatcherProvider,
) : ViewModel() {

    // Serializes game mutations so publishes stay ordered.
    private val mutex = Mutex()

    /**
     * Dialog and form state only; the game itself reaches the screen through publishLocked.
     */
    private val _uiState = MutableStateFlow(LiveUiState())

    /**
     * Null until a game is loaded; every mutation returns early without touching anything while it
     * is null.
     */
    private var game: Game? = null

    /**
     * Id lookup over both rosters. It goes stale on any roster copy, so each mutation rebuilds it
     * through setGameAndIndexRosters.
     */
    private var playerById: Map<String, Player> = emptyMap()

    fun addIncidentReport(
        period: Int,
        clockRemainingMs: Long,
        team: TeamSide,
        playerId: String?,
        ruleViolated: String,
        details: String,
        refereeSignature: String,
        penaltyEventId: String? = null,
        category: IncidentCategory = IncidentCategory.OTHER,
        officialBadgeNumber: String? = null,
        locationOnIce: String? = null,
        injuredParty: String? = null,
        recommendation: DisciplinaryRecommendation = DisciplinaryRecommendation.AUTOMATIC_1_GAME,
    ) {
        mutate { engine ->
            engine.addIncidentReport(
                IncidentReport(
                    UUID.randomUUID().toString(),
                    penaltyEventId,
                    period,
                    clockRemainingMs,
                    team,
                    playerId,
                    ruleViolated,
                    details,
                    refereeSignature,
                    System.currentTimeMillis(),
                    category,
                    officialBadgeNumber,
                    locationOnIce,
                    injuredParty,
                    recommendation,
                    true,
                    true,
                )
            )
        }
    }

    fun updatePlayerRosterStatus(playerId: String, status: PlayerRosterStatus) {
        viewModelScope.launch {
            mutex.withLock {
                val g = game ?: return@withLock
                // An unknown id is ignored: no state change and no write.
                val player = playerById[playerId] ?: return@withLock
                val updated = player.copy(rosterStatus = status)
                // The player may be on either side; mapping both rosters replaces it wherever it
                // appears.
                val newGame = g.copy(
                    homeRoster = g.homeRoster.map { if (it.id == playerId) updated else it },
                    awayRoster = g.awayRoster.map { if (it.id == playerId) updated else it },
                )
                setGameAndIndexRosters(newGame)
                publishLocked()
                // The write runs while the lock is held, so the next mutation waits for it and
                // repository writes keep call order.
                withContext(dispatchers.io) {
                    gameRepository.upsertPlayer(updated)
                }
            }
        }
    }

    fun setStartingGoalie(side: TeamSide, goalieId: String) {
        viewModelScope.launch {
            mutex.withLock {
                val g = game ?: return@withLock
                val changed = mutableListOf<Player>()

                // Marks only the chosen goalie as starter; records every goalie whose flag flipped.
                fun updateRoster(roster: List<Player>): List<Player> = roster.map { p ->
                    if (p.position == Position.G) {
                        // If goalieId is not on this side, every goalie here gets false and the
                        // side has no starter.
                        val starting = p.id == goalieId
                        if (p.isStartingGoalie != starting) {
                            // Only flipped flags are collected, so an unchanged lineup writes
                            // nothing.
                            p.copy(isStartingGoalie = starting).also { changed.add(it) }
                        } else {
                            p
                        }
                    } else {
                        p
                    }
                }

                // Only the given side's goalies change; the other roster is left as it is.
                val newGame = if (side == TeamSide.HOME) {
                    g.copy(homeRoster = updateRoster(g.homeRoster))
                } else {
                    g.copy(awayRoster = updateRoster(g.awayRoster))
                }
                setGameAndIndexRosters(newGame)
                publishLocked()
                // Skips the repository call when no flag changed.
                if (changed.isNotEmpty()) {
                    withContext(dispatchers.io) {
                        gameRepository.upsertPlayers(changed)
                    }
                }
            }
        }
    }

    fun openCommentaryFeed() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CommentaryFeed)
    }

    fun toggleAudioCommentary() {
        _uiState.value = _uiState.value.copy(
            audioCommentaryEnabled = !_uiState.value.audioCommentaryEnabled,
        )
    }

    /**
     * toSet collapses any duplicate on-ice ids. The editing id and period tell the dialog which
     * event it is editing.
     */
    fun openEditGoal(event: Event, payload: EventPayload.Goal) {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.EditGoal,
            selectedTeam = payload.team,
            scorerId = payload.scorerId,
            primaryAssistId = payload.primaryAssistId,
            secondaryAssistId = payload.secondaryAssistId,
            strength = payload.strength,
            emptyNet = payload.emptyNet,
            homeOnIce = payload.homeOnIce.toSet(),
            awayOnIce = payload.awayOnIce.toSet(),
            editingEventId = event.id,
            editingPeriod = event.period,
        )
    }

    fun openEditPenalty(event: Event, payload: EventPayload.Penalty) {
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            dialog = LiveDialog.EditPenalty,
            selectedTeam = payload.team,
            penaltyPlayerId = payload.playerId,
            penaltyKind = payload.kind,
            penaltyInfraction = payload.infraction ?: "",
            penaltyDelayed = payload.delayed,
            penaltyCustomMinutes = if (payload.customMinutes > 0) payload.customMinutes.toString() else "",
            editingEventId = event.id,
            editingPeriod = event.period,
        )
    }

    fun openEditPeriod(currentPeriod: Int) {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.EditPeriod,
            editingPeriod = currentPeriod,
        )
    }

}
