package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.GoalPreset
import com.dordetor.domain.engine.PenaltyPreset
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.engine.stopClock
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LiveGameViewModel(
    private val gameId: String,
    private val clockCoordinator: LiveClockCoordinator?,
) : ViewModel() {

    private val mutex = Mutex()
    private var game: Game? = null
    private var engine: GameEngine? = null

    private val arenaSounds = ArenaSoundEffects()

    private val _uiState = MutableStateFlow(LiveUiState())

    // Stops a running clock before an event is entered, when the layout asks for it
    // and both the game's rules and the engine's rules use stop time.
    private fun autoPauseClockIfNeeded() {
        if (!_uiState.value.layout.autoPauseOnEvent) return
        val e = engine ?: return
        val rules = game?.rules
        // With no game loaded, only the engine's rules decide; when the game's rules are present,
        // both must use stop time.
        if (rules != null && !rules.stopTime) return
        if (!e.state().rules.stopTime) return
        if (e.state().clockRunning) {
            e.stopClock()
            clockCoordinator?.onClockStopped(gameId)
            publishLocked()
            // The save runs under the mutex, so it waits for any running mutation instead of
            // writing state mid-change.
            viewModelScope.launch { mutex.withLock { persistLocked(syncCloud = true, saveEvents = true) } }
        }
    }

    fun openGoal(team: TeamSide) {
        autoPauseClockIfNeeded()
        // Checks the opponent's goalie, because the net that matters is the one scored on; with no
        // engine this is false.
        val pulled = engine?.state()?.isGoaliePulled(team.opponent) == true
        _uiState.updateDialog(LiveDialog.Goal, team)
        // A goal against a pulled goalie defaults to an empty-net goal.
        _uiState.update { it.copy(goalEmptyNet = pulled) }
    }

    fun openPenalty(team: TeamSide) {
        autoPauseClockIfNeeded()
        _uiState.updateDialog(LiveDialog.Penalty, team)
    }

    fun openPenaltyShot(team: TeamSide) {
        autoPauseClockIfNeeded()
        _uiState.updateDialog(LiveDialog.PenaltyShot, team)
    }

    fun confirmPenaltyShot(
        awardedTeam: TeamSide, shooterId: String?, defendingGoalieId: String?,
        infraction: String, outcome: ShotOutcome, scored: Boolean,
    ) {
        mutate { e ->
            e.stopClock()
            // The infraction is charged to the team that did not get the shot.
            e.penalty(
                team = awardedTeam.opponent, kind = PenaltyKind.PENALTY_SHOT,
                infraction = infraction.ifBlank { "Penalty Shot (Rule 4.9)" },
                durationSeconds = 0L,
                affectsStrength = false,
            )
            e.shot(
                team = awardedTeam, shooterId = shooterId,
                outcome = outcome,
            )
            if (scored) {
                if (_uiState.value.soundEffectsEnabled) {
                    arenaSounds.playGoalHorn(
                        if (awardedTeam == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN
                        else GoalHornStyle.STADIUM_FOGHORN,
                    )
                }
                // The goal counts as empty-net only when no defending goalie was given, and its
                // strength is always even.
                e.goal(
                    team = awardedTeam, scorerId = shooterId,
                    emptyNet = defendingGoalieId == null,
                    strength = Strength.EVEN,
                )
            } else Result.success(e.state())
        }
        dismissDialog()
    }

    fun toggleGoaliePulled(team: TeamSide) {
        mutate { e ->
            val isPulled = e.state().isGoaliePulled(team)
            if (isPulled) {
                // Putting the goalie back prefers the first roster player at position G, then the
                // game's stored goalie for that side; both may be missing, giving null.
                val goalie = roster(team).firstOrNull { it.position == Position.G }?.id
                    ?: if (team == TeamSide.HOME) game?.homeGoalieId else game?.awayGoalieId
                e.changeGoalie(team, goalie)
            } else {
                // Pulling the goalie means no goalie for that team.
                e.changeGoalie(team, null)
            }
        }
    }

    fun openGoalie(team: TeamSide) = _uiState.updateDialog(LiveDialog.Goalie, team)

    fun openShot(team: TeamSide) = _uiState.updateDialog(LiveDialog.Shot, team)

    fun openFaceoff(team: TeamSide) = _uiState.updateDialog(LiveDialog.Faceoff, team)

    /**
     * Keeps the current team so closing a dialog does not reset it.
     */
    fun dismissDialog() = _uiState.updateDialog(LiveDialog.None, _uiState.value.dialogTeam)

    fun onScorer(id: String?) { _uiState.value = _uiState.value.copy(scorerId = id) }
    fun onAssist(id: String?) { _uiState.value = _uiState.value.copy(assistId = id) }
    fun onSecondaryAssist(id: String?) { _uiState.value = _uiState.value.copy(secondaryAssistId = id) }
    fun onPenaltyPlayer(id: String?) { _uiState.value = _uiState.value.copy(penaltyPlayerId = id) }
    fun onLoser(id: String?) { _uiState.value = _uiState.value.copy(loserPlayerId = id) }
    fun onShotOutcome(value: ShotOutcome) { _uiState.value = _uiState.value.copy(shotOutcome = value) }
    fun onShotZone(value: ShotZone?) { _uiState.value = _uiState.value.copy(shotZone = value) }
    fun toggleOnIce(side: TeamSide, playerId: String) {
        val current = _uiState.value
        if (side == TeamSide.HOME)
            _uiState.value = current.copy(homeOnIce = current.homeOnIce.toggle(playerId))
        else
            _uiState.value = current.copy(awayOnIce = current.awayOnIce.toggle(playerId))
    }

    fun onPenaltyKind(kind: PenaltyKind) { _uiState.value = _uiState.value.copy(penaltyKind = kind) }
    fun onInfraction(value: String) { _uiState.value = _uiState.value.copy(penaltyInfraction = value) }
    fun onDelayed(value: Boolean) { _uiState.value = _uiState.value.copy(penaltyDelayed = value) }
    /**
     * Keeps at most two digits, so "1a05" becomes "10".
     */
    fun onCustomMinutes(value: String) { _uiState.value = _uiState.value.copy(penaltyCustomMinutes = value.filter { ch -> ch.isDigit() }.take(2)) }

    fun onGoalPreset(preset: GoalPreset) {
        _uiState.value = _uiState.value.copy(scoreStrength = preset.strength, goalEmptyNet = preset.emptyNet)
    }

    fun applyPenaltyPreset(preset: PenaltyPreset) {
        _uiState.value = _uiState.value.copy(
            penaltyKind = preset.kind,
            penaltyInfraction = preset.infraction,
            penaltyCustomMinutes = if (preset.kind == PenaltyKind.CUSTOM) preset.minutes.toString() else "",
        )
    }

    fun toggleClock() = mutate { e -> if (e.state().clockRunning) e.stopClock() else e.startClock() }
    fun startPeriod() = mutate { e -> e.startPeriod() }

}
