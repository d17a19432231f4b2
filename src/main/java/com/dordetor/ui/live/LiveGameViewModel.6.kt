package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.remote.LiveLayoutPreferences
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.engine.faceoff
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.setPeriod
import com.dordetor.domain.engine.shot
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.causesPk
import com.dordetor.domain.model.defaultDurationMs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LiveGameViewModel(
    private val settings: SettingsStore,
    private val arenaSounds: ArenaSoundEffects
) : ViewModel() {

    private val _uiState = MutableStateFlow(LiveUiState())
    private var game: Game? = null

    fun onEditingPeriodNumber(period: Int) {
        _uiState.value = _uiState.value.copy(editingPeriodNumber = period)
    }

    fun openEditClock() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EditClock)
    }

    fun confirmEditClock(newClockMs: Long) {
        mutate { engine ->
            engine.setClock(newClockMs.coerceAtLeast(0))
        }
        dismissDialog()
    }

    fun confirmEditGoal() {
        mutate { engine ->
            val s = _uiState.value
            // With no event selected, the edit fails inside the mutation and nothing is written.
            val id = s.editingEventId
                ?: return@mutate Result.failure(IllegalStateException("No event to edit"))
            val existing = engine.state().events.find { it.id == id }
            val oldGoal = existing?.payload as? EventPayload.Goal
            val payload = EventPayload.Goal(
                team = s.dialogTeam,
                scorerId = s.selectedScorerId,
                assist1Id = s.selectedAssistId,
                assist2Id = s.selectedSecondaryAssistId,
                emptyNet = s.emptyNet,
                strength = s.selectedStrength,
                homePlayingIds = s.homeOnIce.toList(),
                awayPlayingIds = s.awayOnIce.toList(),
                againstGoalieId = if (!s.emptyNet) {
                    // Keeps the goalie already recorded on the goal being edited, and uses the
                    // opponent's current goalie only when none was stored. An empty-net goal never
                    // stores a goalie.
                    oldGoal?.againstGoalieId ?: engine.state().goalieId(s.dialogTeam.opponent)
                } else {
                    null
                },
            )
            engine.updateEvent(id, payload)
        }
        // Returns to the events sheet rather than closing, so more events can be edited.
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet)
    }

    fun confirmEditPenalty() {
        mutate { engine ->
            val s = _uiState.value
            val id = s.editingEventId
                ?: return@mutate Result.failure(IllegalStateException("No event to edit"))
            // Blank or non-numeric minutes count as 0 before the penalty duration is worked out.
            val minutes = s.customMinutes.toIntOrNull() ?: 0
            val dur = defaultDurationMs(s.penaltyKind, minutes)
            val payload = EventPayload.Penalty(
                team = s.dialogTeam,
                offenderId = s.selectedPlayerId,
                kind = s.penaltyKind,
                durationMs = dur,
                infraction = s.infraction.trim().ifEmpty { null },
                causesPowerPlay = causesPk(s.penaltyKind, engine.state().rules),
                delayed = s.delayed,
                minutes = minutes,
            )
            engine.updateEvent(id, payload)
        }
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet)
    }

    fun confirmEditPeriod() {
        mutate { engine ->
            val s = _uiState.value
            engine.setPeriod(s.editingPeriodNumber)
        }
        dismissDialog()
    }

    fun deleteEvent(eventId: String) {
        mutate { engine -> engine.deleteEvent(eventId) }
    }

    fun undo() {
        mutate("Action undone") { it.undoLast() }
    }

    fun redo() {
        mutate("Action redone") { it.redoLast() }
    }

    fun openBatchEntry() {
        // Clears drafts left from an earlier CSV import. Only importCsvDrafts opens batch entry
        // with drafts already filled in.
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.BatchEntry,
            csvImportDrafts = emptyList()
        )
    }

    fun openCsvDialog() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CsvImportExport)
    }

    fun openCustomLayoutDialog() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CustomLayout)
    }

    fun saveCustomLayout(layout: LiveLayoutPreferences) {
        viewModelScope.launch {
            settings.saveLiveLayout(layout)
        }
    }

    /** Flips between full scorekeeping and the basic view-only layout and saves it. */
    fun toggleBasicViewMode() {
        // Only the stored setting is written here, in the background; this method does not change
        // the layout in the UI state.
        val current = _uiState.value.layout
        saveCustomLayout(current.copy(basicViewMode = !current.basicViewMode))
    }

    /** Sets the basic view-only layout on or off, saving only when it changes. */
    fun setBasicViewMode(enabled: Boolean) {
        val current = _uiState.value.layout
        if (current.basicViewMode != enabled) {
            saveCustomLayout(current.copy(basicViewMode = enabled))
        }
    }

    fun importCsvDrafts(drafts: List<BatchEventDraft>) {
        _uiState.value = _uiState.value.copy(
            csvImportDrafts = drafts,
            dialog = LiveDialog.BatchEntry
        )
        showToast("Imported ${drafts.size} events to batch entry")
    }

    fun commitBatchEvents(drafts: List<BatchEventDraft>) {
        // An empty batch just closes the dialog, so the engine is never called and no "Saved 0
        // events" message is shown.
        if (drafts.isEmpty()) {
            dismissDialog()
            return
        }

        mutate("Saved ${drafts.size} events") { engine ->
            var scoredPlayGoal = false
            for (draft in drafts) {
                val result = when (draft.type) {
                    BatchEventType.GOAL -> {
                        scoredPlayGoal = true
                        engine.goal(
                            team = draft.team,
                            scorerId = draft.playerId,
                            assist1Id = draft.assist1Id,
                            assist2Id = draft.assist2Id
                        )
                    }
                    BatchEventType.PENALTY -> {
                        val minutes = draft.customMinutes.toIntOrNull() ?: 0
                        engine.penalty(
                            team = draft.team,
                            kind = draft.penaltyKind,
                            offenderId = draft.playerId,
                            infraction = draft.infraction.trim().ifEmpty { null },
                            customMinutes = minutes
                        )
                    }
                    BatchEventType.SHOT -> {
                        engine.shot(draft.team, draft.playerId, draft.shotOutcome)
                    }
                    BatchEventType.FACEOFF -> {
                        engine.faceoff(
                            team = draft.team,
                            winnerId = draft.playerId,
                            loserId = draft.loserPlayerId
                        )
                    }
                }
                // Stops at the first draft that fails and returns that failure, so later drafts
                // are not attempted and the goal horn does not play.
                if (result.isFailure) return@mutate result
            }
            // The horn plays at most once per batch, after every draft has succeeded, and only if
            // the batch held a goal.
            if (scoredPlayGoal && _uiState.value.soundEffectsEnabled) {
                arenaSounds.playGoalHorn()
            }
            Result.success(engine.state())
        }
        dismissDialog()
    }

    /** Turns listening on or off. Continuous mode is kept as-is unless a new value is given. */
    fun setVoiceListening(listening: Boolean, continuous: Boolean = _uiState.value.voiceContinuousMode) {
        // Removes the listed name prefixes, so the spoken hint uses the shorter team name. Falls
        // back to "Home" or "Away" when no game is loaded.
        val h = game?.home?.name?.removePrefix("AAA ")?.removePrefix("BBB ") ?: "Home"
        val a = game?.away?.name?.removePrefix("AAA ")?.removePrefix("BBB ") ?: "Away"
        _uiState.value = _uiState.value.copy(
            voiceListening = listening,
            voiceContinuousMode = continuous,
            // Clear the audio meter when the mic goes off.
            voiceAudioLevel = if (listening) _uiState.value.voiceAudioLevel else 0f,
            // Show a hint of the supported commands while listening.
            voiceHeard = if (listening) "🎙️ Say: \"$h goal 91 from 88\", \"$a shot\", \"Whistle\", \"Start\", \"Undo\"" else _uiState.value.voiceHeard,
            error = if (listening) null else _uiState.value.error
        )
    }

    fun setVoiceContinuousMode(continuous: Boolean) {
        _uiState.value = _uiState.value.copy(voiceContinuousMode = continuous)
    }

    /** Updates the audio level while listening; a zero level is always accepted. */
    fun setVoiceAudioLevel(level: Float) {
        // Levels that arrive after the mic is off are dropped so the meter stays cleared. A zero
        // still passes so the meter can always be reset.
        if (_uiState.value.voiceListening || level == 0f) {
            _uiState.value = _uiState.value.copy(voiceAudioLevel = level)
        }
    }

    fun setVoiceActiveTeam(team: TeamSide) {
        _uiState.value = _uiState.value.copy(voiceActiveTeam = team)
    }

    /** Stops listening and shows why voice input is unavailable. */
    fun onVoiceUnavailable(message: String) {
        // The error stays until listening is turned on again, which clears it.
        _uiState.value = _uiState.value.copy(
            voiceListening = false,
            voiceAudioLevel = 0f,
            error = message
        )
    }

}
