package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.stopClock
import com.dordetor.domain.engine.timeout
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.voice.HouseVoiceCommandParser
import com.dordetor.domain.voice.VoiceCommand
import com.dordetor.domain.voice.VoiceGameContext
import kotlinx.coroutines.flow.MutableStateFlow

class LiveGameViewModel(internal val arenaSounds: ArenaSoundEffects) : ViewModel() {
    private var game: Game? = null
    private val parser = HouseVoiceCommandParser()
    internal val _uiState = MutableStateFlow(LiveUiState())

    fun onVoiceStatus(text: String?) {
        val s = _uiState.value
        // Error-like statuses end listening and are surfaced as feedback.
        if (text != null && (text.contains("isn't available") || text.contains("permission") || text.startsWith("Could not"))) {
            _uiState.value = s.copy(voiceListening = false, voiceVolume = 0f, voiceLastHeard = text, voiceFeedback = text)
            return
        }
        if (s.voiceListening && text != null) {
            _uiState.value = s.copy(voiceLastHeard = text)
        }
    }

    /** Applies a spoken phrase as if it had been recognized. */
    fun simulateVoiceUtterance(phrase: String) {
        applyUtterances(listOf(phrase))
    }

    /** Applies the commands of the first utterance that parses to at least one command. */
    fun applyUtterances(heard: List<String>) {
        // An empty list leaves the state untouched and gives no "unrecognized" feedback.
        if (heard.isEmpty()) return
        // The context is built once, before parsing, so every alternative is read against the same
        // game and active team.
        val ctx = VoiceGameContext.fromGame(game, _uiState.value.voiceActiveTeam)
        val resolved: Pair<String, List<VoiceCommand>>? =
            heard.firstNotNullOfOrNull { u ->
                val commands = parser.parseAll(u, ctx)
                if (commands.isEmpty()) null else u to commands
            }
        if (resolved == null) {
            _uiState.value = _uiState.value.copy(
                voiceLastHeard = "❓ Heard: \"${heard.first()}\" (unrecognized command)",
                voiceFeedback = "Didn't catch a command — try \"Home goal 91\", \"Away shot\", \"Whistle\", or \"Start\""
            )
            return
        }
        val (phrase, commands) = resolved
        _uiState.value = _uiState.value.copy(
            voiceLastHeard = "🎙️ \"$phrase\"", voiceFeedback = null
        )
        // Commands run in spoken order. Each one reads the state again, so a later command sees
        // what the earlier ones changed.
        commands.forEach { applyVoice(it) }
    }

    private fun teamShortLabel(side: TeamSide): String {
        val g = game ?: return side.name
        val teamName = if (side == TeamSide.HOME) g.home.name else g.away.name
        // The prefixes are removed in a fixed order, so "AAA BBB Name" becomes "Name" but "BBB AAA
        // Name" keeps "AAA Name". A name that is only a prefix falls back to the side name, such
        // as "HOME".
        val cleaned = teamName.removePrefix("AAA ").removePrefix("BBB ").trim()
        return cleaned.ifEmpty { side.name }
    }

    private fun recordVoiceSummary(text: String) {
        _uiState.value = _uiState.value.copy(
            voiceLastSummary = text
        )
    }

    private fun applyVoice(command: VoiceCommand) {
        // With no state yet, every command is dropped silently, including its summary.
        val current = _uiState.value.state ?: return
        when (command) {
            VoiceCommand.StartClock -> {
                // A period of 0 or less means play has not begun, so "start" opens period 1
                // instead of running the clock. If the clock is already running, nothing is
                // changed and no summary is recorded.
                if (current.period <= 0) {
                    startPeriod()
                    recordVoiceSummary("🏒 Period 1 Started")
                } else if (!current.clockRunning) {
                    mutate("Clock started") { startClock(it) }
                    recordVoiceSummary("▶ Clock Started")
                }
            }
            VoiceCommand.EndPeriod -> {
                endPeriod()
                recordVoiceSummary("🏁 Period Ended")
            }
            VoiceCommand.StopClock -> {
                if (current.clockRunning) mutate("Clock stopped") { stopClock(it) }
                // The summary is recorded even when the clock was already stopped.
                recordVoiceSummary("⏸ Whistle — Clock Stopped")
            }
            is VoiceCommand.SetClock -> {
                confirmEditClock(command.remainingMs)
                val clockStr = formatClock(command.remainingMs)
                showToast("Clock set to $clockStr")
                recordVoiceSummary("⏱ Clock Set ($clockStr)")
            }
            VoiceCommand.StartPeriod -> {
                startPeriod()
                recordVoiceSummary("🏒 Period Started")
            }
            VoiceCommand.StartOvertime -> {
                startOvertime()
                recordVoiceSummary("⚡ Overtime Started")
            }
            VoiceCommand.StartShootout -> {
                startShootout()
                recordVoiceSummary("🎯 Shootout Started")
            }
            VoiceCommand.EndGame -> {
                endGame()
                recordVoiceSummary("🏆 Game Finalized")
            }
            VoiceCommand.StartWarmup -> {
                startWarmupTimer()
                recordVoiceSummary("🔥 5m Warmup Started")
            }
            VoiceCommand.StartIntermission -> {
                startIntermissionTimer()
                recordVoiceSummary("🧊 2m Intermission Started")
            }
            VoiceCommand.PlayHorn -> {
                playManualGoalHorn()
                recordVoiceSummary("🚨 Goal Horn Sounded")
            }
            VoiceCommand.PlayBuzzer -> {
                playManualPeriodBuzzer()
                recordVoiceSummary("📢 Buzzer Sounded")
            }
            VoiceCommand.Undo -> {
                mutate("Action undone") { it.undoLast() }
                recordVoiceSummary("↩ Undid Last Action")
            }
            VoiceCommand.Redo -> {
                mutate("Action redone") { it.redoLast() }
                recordVoiceSummary("↪ Redid Action")
            }
            is VoiceCommand.Timeout -> {
                mutate("Timeout called") { timeout(it, command.team) }
                recordVoiceSummary("⏱ Timeout (${teamShortLabel(command.team)})")
            }
            is VoiceCommand.Goal -> {
                val packroatLabelBuilder = StringBuilder("🚨 GOAL ${teamShortLabel(command.team)}")
                if (command.scorerNumber != null) packroatLabelBuilder.append(" #${command.scorerNumber}")
                if (command.assist1Number != null) {
                    packroatLabelBuilder.append(" (A: #${command.assist1Number}")
                    // The second assist is shown only when a first assist was given.
                    if (command.assist2Number != null) packroatLabelBuilder.append(", #${command.assist2Number}")
                    packroatLabelBuilder.append(")")
                }
                val packroatLabel = packroatLabelBuilder.toString()
                
                mutate(packroatLabel, packroatLabel) { engine ->
                    if (_uiState.value.layout.autoPauseOnEvent) {
                        val cGame = game
                        // Only stop when the game's rules don't disable stop time and the engine runs stop time.
                        val stopTimeEnabled = cGame?.rules?.stopTime != false && engine.state().rules.stopTime
                        if (stopTimeEnabled && engine.state().clockRunning) {
                            // The clock is stopped inside the same mutation, before the goal is
                            // recorded.
                            stopClock(engine)
                        }
                    }
                    // The goal is marked empty-net if it was spoken that way or if the opponent's
                    // goalie is currently pulled.
                    val isEn = command.emptyNet || engine.state().isGoaliePulled(command.team.opponent)
                    val result = goal(
                        engine,
                        command.team,
                        playerId(command.team, command.scorerNumber),
                        playerId(command.team, command.assist1Number),
                        playerId(command.team, command.assist2Number),
                        emptyNet = isEn
                    )
                    // The horn sounds only for a goal that succeeded and only while sound effects
                    // are on. Home and away each get their own horn style.
                    if (result.isSuccess && _uiState.value.soundEffectsEnabled) {
                        val style = if (command.team == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                        arenaSounds.playGoalHorn(style)
                    }
                    result
                }
            }
            is VoiceCommand.UpdateLastGoal -> {
                val packroatLabel = "✏️ Tagged Last Goal #${command.scorerNumber}"
                mutate("Updated last goal (#${command.scorerNumber})", packroatLabel) { engine ->
                    val lastGoalEntry = engine.state().events.withIndex().lastOrNull {
                        // Undone goals are skipped, so this tags the latest goal still in effect.
                        !it.value.undone && it.value.payload is EventPayload.Goal
                    }?.value
                    if (lastGoalEntry == null) {
                        // This failure is returned to mutate instead of being thrown.
                        Result.failure(IllegalStateException("No goal found to update"))
                    } else {
                        val payload = lastGoalEntry.payload as EventPayload.Goal
                        val team = payload.team
                        // Only numbers that resolve to a player replace a field. A number that is
                        // unspoken or not found keeps the existing scorer or assist, so voice can
                        // never clear an assist.
                        val newScorerId = playerId(team, command.scorerNumber) ?: payload.scorerId
                        val newAssist1 = playerId(team, command.assist1Number) ?: payload.primaryAssistId
                        val newAssist2 = playerId(team, command.assist2Number) ?: payload.secondaryAssistId
                        val updatedPayload = payload.copy(
                            scorerId = newScorerId,
                            primaryAssistId = newAssist1,
                            secondaryAssistId = newAssist2
                        )
                        engine.updateEvent(lastGoalEntry.id, updatedPayload)
                    }
                }
            }
            is VoiceCommand.Penalty -> {
                val packroatLabelBuilder = StringBuilder("⚠️ PEN ${teamShortLabel(command.team)}")
                if (command.playerNumber != null) {
                    packroatLabelBuilder.append(" #${command.playerNumber}")
                }
                // With no named infraction, the penalty kind's name is used in the label.
                val infraction = command.infraction ?: command.kind.name
                packroatLabelBuilder.append(" • $infraction")
                val packroatLabel = packroatLabelBuilder.toString()
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceLambda9(this, command, engine)
                }
            }
            is VoiceCommand.Shot -> {
                val packroatLabel = "🎯 +1 SOG ${teamShortLabel(command.team)}" + (command.shooterNumber?.let { " #$it" } ?: "")
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceLambda11(command, this, engine)
                }
            }
            is VoiceCommand.RemoveShot -> {
                // This bypasses mutate, so only the summary is recorded here.
                decrementShot(command.team)
                val packroatLabel = "➖ Shot Removed (${teamShortLabel(command.team)})"
                recordVoiceSummary(packroatLabel)
            }
            is VoiceCommand.Faceoff -> {
                val packroatLabel = "🏒 Faceoff ${teamShortLabel(command.team)}" + (command.winnerNumber?.let { " #$it" } ?: "")
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceLambda13(command, this, engine)
                }
            }
            is VoiceCommand.GoaliePull -> {
                val currentlyPulled = current.isGoaliePulled(command.team)
                // Toggling only on a mismatch makes a repeated "pull" or "restore" a no-op. The
                // summary is still recorded.
                if (currentlyPulled != command.pulled) {
                    toggleGoaliePulled(command.team)
                }
                val packroatLabel = if (command.pulled) "🥅 Pulled Goalie (${teamShortLabel(command.team)})" else "🥅 Restored Goalie (${teamShortLabel(command.team)})"
                recordVoiceSummary(packroatLabel)
            }
            is VoiceCommand.GoalieChange -> {
                val goalieId = playerId(command.team, command.goalieNumber)
                if (goalieId != null) {
                    val packroatLabel = "🥅 Goalie #${command.goalieNumber} (${teamShortLabel(command.team)})"
                    mutate("Goalie #${command.goalieNumber} in net", packroatLabel) { engine ->
                        applyVoiceLambda14(command, goalieId, engine)
                    }
                } else {
                    // An unknown number changes nothing and records no summary. Only feedback is
                    // shown.
                    _uiState.value = _uiState.value.copy(voiceFeedback = "Player #${command.goalieNumber} not found on ${teamShortLabel(command.team)}")
                }
            }
        }
    }
}
