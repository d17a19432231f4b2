package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.faceoff
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.setRosterLocked
import com.dordetor.domain.engine.shootoutAttempt
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startOvertime
import com.dordetor.domain.engine.startShootout
import com.dordetor.domain.engine.stopClock
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.timeout
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The Live scoring surface. All game mutations go through the running [GameEngine].
 */
class LiveGameViewModel(
    private val settings: SettingsStore
) : ViewModel() {

    /**
     * Seeded once from the settings' current values; later settings changes do not pass through
     * this initializer.
     */
    private val _uiState = MutableStateFlow(
        LiveUiState(homeTimeoutsPerHalf = settings.homeTimeoutsPerHalf.value,
            awayTimeoutsPerHalf = settings.awayTimeoutsPerHalf.value,
            layout = settings.layout.value,
            soundEffectsEnabled = settings.soundEffectsEnabled.value,
            lowerThirdMode = settings.lowerThirdMode.value,
            lowerThirdXPercent = settings.lowerThirdXPercent.value,
            lowerThirdYPercent = settings.lowerThirdYPercent.value,
            lowerThirdScalePercent = settings.lowerThirdScalePercent.value,
            lowerThirdOpacityPercent = settings.lowerThirdOpacityPercent.value,
            lowerThirdDurationSecs = settings.lowerThirdDurationSecs.value,
            lowerThirdPreset = settings.lowerThirdPreset.value,
            clockAlert = settings.clockAlert.value)
    )

    private var game: Game? = null
    private var playerById: Map<String, Player> = emptyMap()
    /**
     * The shared sound player is initialized here, before any horn can be requested.
     */
    private val arenaSounds = ArenaSoundEffects.getInstance().also { it.init() }

    // ---- Period / phase controls ----

    fun startOvertime() = mutate { it.startOvertime() }
    fun startShootout() = mutate { it.startShootout() }
    fun endPeriod() = mutate { it.endPeriod() }
    fun endGame() = mutate { it.endGame() }

    // ---- Goal ----
    fun confirmGoal() {
        mutate { eng ->
            val ui = _uiState.value
            // A goal cannot be credited to a suspended scorer.
            val scorer = ui.selectedScorerId?.let { id ->
                playerById[id] ?: roster(ui.dialogTeam).firstOrNull { it.id == id }
            }
            // The check applies only when a scorer is selected. The scorer is looked up first in
            // playerById, then in the dialog team's roster. An id found in neither gives a null
            // scorer, so the goal is not blocked.
            if (ui.selectedScorerId != null && scorer?.rosterStatus == PlayerRosterStatus.SUSPENDED) {
                return@mutate Result.failure(
                    IllegalStateException(
                        "Player #${scorer.number} ${scorer.name} is SUSPENDED and cannot dress/score."))
            }
            val res = eng.goal(
                scoringSide = ui.dialogTeam,
                scorerId = ui.selectedScorerId,
                assistId = ui.selectedAssistId,
                secondaryAssistId = ui.selectedSecondaryAssistId,
                emptyNet = ui.emptyNet,
                strength = ui.selectedStrength,
                homeOnIce = ui.homeOnIce.toList(),
                awayOnIce = ui.awayOnIce.toList(),
                shotZone = ui.shotZone
            )
            // The horn plays only after the engine accepts the goal. It reads the live sound
            // setting rather than the snapshot. Home gets the air horn and away gets the foghorn.
            if (res.isSuccess && _uiState.value.soundEffectsEnabled) {
                val style = if (ui.dialogTeam == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                arenaSounds.playGoalHorn(style)
            }
            res
        }
        // The dialog closes whatever result the goal produced.
        dismissDialog()
    }

    fun startWarmupTimer() {
        mutate("5m Warmup Started") { eng ->
            eng.setClock(300_000L)
            eng.startClock()
        }
    }

    fun startIntermissionTimer() {
        // 120_000 ms is 2 minutes, set before starting for the same reason as the warmup.
        mutate("2m Intermission Started") { eng ->
            eng.setClock(120_000L)
            eng.startClock()
        }
    }

    /**
     * The default team is read from the dialog team at call time.
     */
    fun quickGoal(team: TeamSide = _uiState.value.dialogTeam) {
        mutate { eng ->
            if (_uiState.value.layout.autoPauseOnEvent && game?.rules?.stopTime != false && eng.state().rules.stopTime && eng.state().clockRunning) {
                eng.stopClock()
            }
            // With the opponent goalie pulled, the goal is recorded as empty-net.
            val opponentPulled = eng.state().isGoaliePulled(team.opponent)
            // A quick goal carries no scorer, assists, on-ice players or zone.
            val res = eng.goal(
                scoringSide = team,
                scorerId = null,
                assistId = null,
                secondaryAssistId = null,
                emptyNet = opponentPulled,
                homeOnIce = emptyList(),
                awayOnIce = emptyList(),
                shotZone = null
            )
            if (res.isSuccess && _uiState.value.soundEffectsEnabled) {
                val style = if (team == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                arenaSounds.playGoalHorn(style)
            }
            res
        }
        dismissDialog()
    }

    fun confirmPenalty() {
        mutate { eng ->
            val ui = _uiState.value
            // A blank or non-numeric entry becomes 0 minutes.
            val custom = ui.customMinutes.toIntOrNull() ?: 0
            // A blank or whitespace-only infraction is passed as null.
            eng.penalty(
                team = ui.dialogTeam,
                type = ui.penaltyKind,
                playerId = ui.selectedPlayerId,
                infraction = ui.infraction.trim().ifEmpty { null },
                delayed = ui.delayed,
                customMinutes = custom
            )
        }
        dismissDialog()
    }

    fun confirmGoalie(goalieId: String?) {
        mutate { it.changeGoalie(_uiState.value.dialogTeam, goalieId) }
        dismissDialog()
    }

    // ---- Shot / faceoff / shootout ----
    fun confirmShot() {
        mutate { it.shot(_uiState.value.dialogTeam, _uiState.value.selectedScorerId, _uiState.value.shotOutcome, _uiState.value.shotZone) }
        dismissDialog()
    }

    fun confirmFaceoff() {
        mutate { it.faceoff(_uiState.value.dialogTeam, _uiState.value.selectedPlayerId, _uiState.value.selectedLoserId) }
        dismissDialog()
    }

    /**
     * The attempt is credited to defaultSkaterId for that team.
     */
    fun shootoutPick(team: TeamSide, scored: Boolean) = mutate { it.shootoutAttempt(team, defaultSkaterId(team), scored) }

    // Timeout toggle: records a timeout while the team has any left; once none are left,
    // removes the team's most recent (not-yet-undone) timeout instead.
    fun toggleTimeout(team: TeamSide) {
        mutate { eng ->
            val s = eng.state()
            // True when the team has zero or fewer timeouts left. In that case the newest timeout
            // is removed instead of a new one being added.
            val hasActive = s.timeoutsLeft(team) <= 0
            if (!hasActive) eng.timeout(team)
            else {
                // Searches newest-first and skips events already undone, so repeated taps walk
                // back through earlier timeouts.
                val lastTimeout = s.events.lastOrNull {
                    !it.undone && it.payload is EventPayload.Timeout && (it.payload as EventPayload.Timeout).team == team
                }
                if (lastTimeout != null) eng.deleteEvent(lastTimeout.id)
                else Result.failure(IllegalStateException("No timeout to restore for ${team.name}"))
            }
        }
    }

    // Quick shots on goal: add one, or remove the team's most recent one.
    fun quickShot(team: TeamSide) = mutate(statusMessage = "Shot on goal added") { eng ->
        eng.shot(team, shooterId = null, outcome = ShotOutcome.ON_GOAL, zone = null)
    }

    fun decrementShot(team: TeamSide) = mutate(statusMessage = "Shot removed") { eng ->
        val s = eng.state()
        // Same newest-first, not-undone search as the timeout toggle, limited to this team's
        // shots.
        val lastShot = s.events.lastOrNull {
            !it.undone && it.payload is EventPayload.Shot && (it.payload as EventPayload.Shot).team == team
        }
        if (lastShot != null) eng.deleteEvent(lastShot.id)
        else Result.failure(IllegalStateException("No shots to decrement for ${team.name}"))
    }

    fun openEventsSheet() { _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet) }

    // ---- Roster check-in ----
    fun openRosterCheckIn() { _uiState.value = _uiState.value.copy(dialog = LiveDialog.RosterCheckIn) }
    fun setRosterLocked(locked: Boolean) = mutate { it.setRosterLocked(locked) }

    /**
     * Persists the birthday wish and applies it to the game; with [triggerImmediately]
     * the wish is enabled right away.
     */
    fun saveBirthdayWish(
        config: com.dordetor.domain.model.BirthdayWishConfig,
        triggerImmediately: Boolean = false
    ) {
        // An immediate trigger forces enabled to true and stamps updatedAt with the current time,
        // overriding the passed config.
        val finalConfig = if (triggerImmediately) {
            config.copy(enabled = true, updatedAt = System.currentTimeMillis())
        } else {
            config
        }
        // The save runs asynchronously. The game mutation below does not wait for it.
        viewModelScope.launch {
            settings.saveBirthdayWish(finalConfig)
        }
        mutate { it.saveBirthdayWishStep(finalConfig, it) }
        // An enabled wish with a blank recipient name still reports as cleared.
        val message = if (finalConfig.enabled && finalConfig.recipientName.isNotBlank()) {
            val modeLabel = if (triggerImmediately) "flashing over scoreboard now" else finalConfig.scheduleSummary()
            "🎂 Birthday wish for ${finalConfig.recipientName} ($modeLabel) saved by ${finalConfig.selectedByRole}"
        } else {
            "🎂 Scoreboard birthday wish cleared"
        }
        showToast(message)
    }

}
