/*
 * Runs the live scoring screen. It collects the view model's UI state and hands it, together with
 * the view model's actions, to LiveGameContent. A set of DisposableEffects ties outside resources
 * to composition and clears them on dispose: the voice recognizer, lifecycle reloads, the
 * keep-awake window flag, a TextToSpeech engine, volume-key callbacks and a hardware key listener.
 * Locally remembered flags decide which of the TV, birthday wish, overlay, incident prompt and
 * incident report dialogs are shown. Opening the score sheet first checks for major penalties
 * without an incident report, and routes through a prompt and report dialog while any remain.
 */
package com.dordetor.ui.live

import android.Manifest
import android.app.Activity
import android.view.WindowManager
import android.content.Context
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.HardwareKeyManager
import com.dordetor.LocalAppContainer
import com.dordetor.LocalHardwareKeyManager
import com.dordetor.data.remote.ScoringRole
import com.dordetor.domain.engine.DisciplineTracker
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.tv.BroadcastOverlayPreviewModal
import com.dordetor.ui.voice.VoiceRecognizer
import kotlinx.coroutines.delay

/**
 * Live scoring screen: wires the view model, voice input, spoken commentary and the
 * TV / birthday / incident dialogs around [LiveGameContent].
 */
@Composable
fun LiveGameScreen(
    gameId: String,
    onBack: () -> Unit,
    onOpenSheet: () -> Unit,
    viewModel: LiveGameViewModel = viewModel(
        factory = LiveGameViewModel.factory(
            gameId,
            LocalAppContainer.current.games,
            LocalAppContainer.current.logs,
            LocalAppContainer.current.cloud,
            LocalAppContainer.current.settings,
            LocalAppContainer.current.webhookDispatcher,
            LocalAppContainer.current.lanSync,
            clockCoordinator = LocalAppContainer.current.clockCoordinator
        )
    )
) {
    // The State holder itself is kept, not just its value, so that helpers and the key listener
    // can read .value when they run and see the current state rather than a copy captured at
    // composition.
    val uiStateState = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateState
    // Forwarded unchanged to LiveGameContent, which decides how the message is shown.
    val toastMessage by viewModel.toastMessage.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered per view model instance, so a new view model gets a new recognizer. Every
    // callback only forwards into the view model. onListeningEnded clears the listening flag,
    // which disposes the flag-driven effect below.
    val voiceRecognizer = remember(viewModel) {
        VoiceRecognizer(
            context = context,
            onResult = { utterances -> viewModel.applyUtterances(utterances) },
            onStatus = { message -> viewModel.onVoiceStatus(message) },
            onAudioLevel = { level -> viewModel.setVoiceAudioLevel(level) },
            onListeningEnded = { viewModel.setVoiceListening(false) }
        )
    }
    // The permission result does not start the recognizer itself. A grant only sets the listening
    // flag, and the effect keyed on voiceListening performs the start.
    val voicePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Called without a continuous argument, so the mode is whatever the view model uses by
            // default.
            viewModel.setVoiceListening(true)
        } else {
            viewModel.onVoiceUnavailable("Microphone permission is required for voice scoring.")
        }
    }

    // Passing this effect scope lets lifecycleEffect register the onDispose block and return the
    // result the effect needs.
    DisposableEffect(lifecycleOwner, voiceRecognizer) {
        // Stops the recognizer when the lifecycle owner or recognizer instance changes, or when
        // the screen leaves composition. This applies even when the listening flag never changes.
        // Resume reloads the game; pause turns listening off.
        lifecycleEffect(lifecycleOwner, viewModel, voiceRecognizer, this)
    }

    // Follows the listening flag and continuous mode from the UI state.
    DisposableEffect(uiState.voiceListening, uiState.voiceContinuousMode, voiceRecognizer) {
        // When the flag is false nothing is started; the previous run's dispose has already
        // stopped the recognizer. For example, switching continuous mode while listening first
        // stops the recognizer, then restarts it in the new mode.
        if (uiState.voiceListening) {
            voiceRecognizer.start(uiState.voiceContinuousMode)
        }
        // Runs on every key change and on leaving composition, so each start is always preceded by
        // a stop of the earlier session.
        onDispose { voiceRecognizer.stop() }
    }

    // Keeps the display on while the layout asks for it; leaving the screen clears the flag
    // (only KEEP_SCREEN_ON, other window flags are left as they are).
    val window = (LocalView.current.context as? Activity)?.window
    // The window is null when the view's context is not an Activity; then neither adding nor
    // clearing the flag happens. Turning keepScreenAwake off re-runs the effect, and its dispose
    // clears the flag.
    DisposableEffect(window, uiState.layout.keepScreenAwake) {
        if (uiState.layout.keepScreenAwake) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // Both values live in remembered state so the dispose block can reach the current engine. The
    // ready flag can change later, when the engine's init callback arrives.
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    DisposableEffect(context) {
        // Any status other than SUCCESS leaves ttsReady false, and the commentary effect then
        // never speaks.
        val engine = TextToSpeech(context) { status -> ttsReady.value = status == TextToSpeech.SUCCESS }
        tts.value = engine
        // Stop drops queued speech and shutdown releases the engine. Nulling the holder means
        // nothing can speak through a released engine. A new context creates a new engine.
        onDispose { tts.value?.stop(); tts.value?.shutdown(); tts.value = null }
    }

    // Survives effect restarts, so the same commentary line is never spoken twice when audio is
    // toggled or readiness changes.
    val lastSpokenId = remember { mutableStateOf<String?>(null) }
    // Only the newest line is considered. If several lines arrive in one state update, the earlier
    // ones are never spoken.
    val latestCommentary = uiState.commentary.lastOrNull()
    // A change to any key cancels the running block, including its delay, and starts again; the
    // finally block below still unmutes.
    LaunchedEffect(latestCommentary?.id, uiState.audioCommentaryEnabled, ttsReady.value) {
        if (!uiState.audioCommentaryEnabled || !ttsReady.value) return@LaunchedEffect
        val line = latestCommentary ?: return@LaunchedEffect
        // For example, turning commentary off and on while the last line is unchanged returns here
        // without speaking again.
        if (line.id == lastSpokenId.value) return@LaunchedEffect
        // Recorded before speaking, so the line counts as spoken even when the engine holder is
        // null.
        lastSpokenId.value = line.id
        // Keep only letters, digits, punctuation and separators for the speech engine.
        val cleanText = line.text.replace(Regex("[^\\p{L}\\p{N}\\p{P}\\p{Z}]"), "").trim()
        // Mute the recognizer while speaking so the commentary is not heard as a command.
        voiceRecognizer.setTemporarilyMuted(true)
        // QUEUE_ADD appends the line behind any speech still playing. The line id serves as the
        // utterance id.
        tts.value?.speak(cleanText, TextToSpeech.QUEUE_ADD, null, line.id)
        try {
            // The mute window is a fixed 2500 ms and does not depend on how long the text is.
            delay(2500L)
        } finally {
            // The finally block also unmutes when a newer line, a toggle or leaving composition
            // cancels the delay.
            voiceRecognizer.setTemporarilyMuted(false)
        }
    }

    // Plain remember keeps these flags across recomposition, but not across an activity
    // recreation.
    var showTvDialog by remember { mutableStateOf(false) }
    var showTvPreviewModal by remember { mutableStateOf(false) }
    var showBroadcastOverlayModal by remember { mutableStateOf(false) }
    var showBirthdayWishDialog by remember { mutableStateOf(false) }
    // Set true only when the birthday dialog saves with triggerImmediately. It is reset when a
    // preview is launched from the TV dialog and when the preview closes.
    var previewStartWithBirthday by remember { mutableStateOf(false) }
    val keyManager = LocalHardwareKeyManager.current
    val haptic = LocalHapticFeedback.current

    // The keys include the undo, redo and dialog state, so any change to them reinstalls the
    // volume callbacks below. The callbacks themselves do not read those values.
    DisposableEffect(
        keyManager,
        uiState.canScore,
        uiState.canUndo,
        uiState.canRedo,
        uiState.dialog,
        uiState.dialogTeam,
        viewModel
    ) {
        // Enabled only while this effect is active; the dispose block switches it off before the
        // next run switches it on again.
        keyManager.isEnabled = true
        // Each callback receives whether the event is a key-down, plus hold and up actions. It
        // runs onUp only when the event is not a down; down events do nothing here, and onHold is
        // never called.
        keyManager.onVolumeUp = volumeDown@{ onDown, onHold, onUp ->
            if (!onDown) onUp()
        }
        keyManager.onVolumeDown = volumeDown@{ onDown, onHold, onUp ->
            if (!onDown) onUp()
        }
        // Clearing the callbacks on dispose stops volume keys from reaching this screen after it
        // leaves composition.
        onDispose {
            keyManager.isEnabled = false
            keyManager.onVolumeUp = null
            keyManager.onVolumeDown = null
        }
    }

    // The key listener is registered while the screen is shown and scoring is allowed, so
    // MainActivity.onKeyDown reaches it.
    DisposableEffect(keyManager, uiState.canScore, viewModel) {
        // Re-run when canScore changes, so the listener is installed or removed as scoring becomes
        // allowed or blocked.
        keyEffect(keyManager, uiStateState, haptic, viewModel, this)
    }

    // Kept as MutableState objects rather than delegated vars, so the helper composables and
    // functions below can change them directly.
    val showIncidentPromptDialog = remember { mutableStateOf(false) }
    // A non-null pair opens OfficialIncidentReportDialog for that penalty event.
    val activeIncidentPenalty = remember { mutableStateOf<Pair<Event, EventPayload.Penalty>?>(null) }

    // Keyed on the event list and the incident report list only; other state changes reuse the
    // cached list.
    val unfiledPenalties = remember(uiState.state?.events, uiState.state?.incidentReports) {
        val game = uiState.game
        val gameState = uiState.state
        // Until both the game and its state are loaded, the list is empty, and the sheet button
        // opens the sheet directly.
        if (game != null && gameState != null) {
            DisciplineTracker.getUnreportedMajorPenalties(game, gameState)
        } else {
            emptyList()
        }
    }

    // The arguments are positional, so their order must follow LiveGameContent's parameter list
    // exactly.
    LiveGameContent(
        uiState,
        { showTvDialog = true },
        onBack,
        {
            // Major penalties without an incident report are raised before the sheet opens.
            incidentPromptClick(unfiledPenalties, onOpenSheet, showIncidentPromptDialog)
        },
        viewModel::toggleClock,
        viewModel::startPeriod,
        viewModel::startOvertime,
        viewModel::startShootout,
        viewModel::endPeriod,
        viewModel::endGame,
        viewModel::openGoal,
        viewModel::quickGoal,
        viewModel::openPenalty,
        viewModel::toggleTimeout,
        viewModel::openGoalie,
        viewModel::openShot,
        viewModel::openFaceoff,
        viewModel::shootoutPick,
        viewModel::undo,
        viewModel::redo,
        viewModel::openBatchEntry,
        viewModel::commitBatchEvents,
        { voiceButtonClick(viewModel, voiceRecognizer, context, voicePermissionLauncher, uiStateState) },
        { voicePushToTalkRelease(voiceRecognizer, viewModel, context, voicePermissionLauncher, uiStateState) },
        viewModel::setVoiceContinuousMode,
        viewModel::simulateVoiceUtterance,
        viewModel::setVoiceActiveTeam,
        viewModel::toggleAudioCommentary,
        viewModel::toggleSoundEffects,
        viewModel::playManualGoalHorn,
        viewModel::playManualPeriodBuzzer,
        viewModel::openCommentaryFeed,
        viewModel::dismissDialog,
        viewModel::onScorer,
        viewModel::onAssist,
        viewModel::onSecondaryAssist,
        viewModel::onPenaltyPlayer,
        viewModel::onLoser,
        viewModel::onShotOutcome,
        viewModel::onShotZone,
        viewModel::toggleOnIce,
        viewModel::onPenaltyKind,
        viewModel::onInfraction,
        viewModel::onDelayed,
        viewModel::onCustomMinutes,
        viewModel::confirmGoal,
        viewModel::confirmPenalty,
        viewModel::confirmGoalie,
        viewModel::confirmShot,
        viewModel::confirmFaceoff,
        viewModel::quickShot,
        viewModel::decrementShot,
        viewModel::roster,
        viewModel::takeLock,
        viewModel::openEventsSheet,
        viewModel::openRosterCheckIn,
        viewModel::updatePlayerRosterStatus,
        viewModel::setStartingGoalie,
        viewModel::setRosterLocked,
        viewModel::openEditGoal,
        viewModel::openEditPenalty,
        viewModel::openEditPeriod,
        viewModel::onEditingPeriodNumber,
        viewModel::confirmEditGoal,
        viewModel::confirmEditPenalty,
        viewModel::confirmEditPeriod,
        viewModel::deleteEvent,
        toastMessage,
        viewModel::openCsvDialog,
        viewModel::openCustomLayoutDialog,
        viewModel::saveCustomLayout,
        viewModel::importCsvDrafts,
        viewModel::showToast,
        viewModel::onGoalPreset,
        viewModel::applyPenaltyPreset,
        viewModel::openAnalytics,
        viewModel::openTutorials,
        viewModel::setPeriodFilter,
        viewModel::toggleHistoricalPeriods,
        viewModel::startWarmupTimer,
        viewModel::startIntermissionTimer,
        viewModel::openPenaltyShot,
        viewModel::confirmPenaltyShot,
        viewModel::toggleGoaliePulled,
        viewModel::openEditClock,
        viewModel::confirmEditClock,
        viewModel::toggleBasicViewMode
    )

    // Each option closes this dialog before setting its target flag, so this dialog and the one it
    // opens are not shown at the same time. tvWebUrl receives the game id, or an empty string
    // before the game loads.
    if (showTvDialog) {
        TvOptionsDialog(
            tvWebUrl = uiState.game?.id ?: "",
            birthdayWish = uiState.effectiveBirthdayWish,
            onOpenBirthdayWishSetup = {
                showTvDialog = false
                showBirthdayWishDialog = true
            },
            onLaunchPreview = {
                showTvDialog = false
                previewStartWithBirthday = false
                showTvPreviewModal = true
            },
            onLaunchOverlayPreview = {
                showTvDialog = false
                showBroadcastOverlayModal = true
            },
            onDismiss = { showTvDialog = false }
        )
    }

    if (showBirthdayWishDialog) {
        // Supplies the default reporter role label. The three admin roles map to "League Ops", and
        // every other role maps to "Scorekeeper".
        val defaultRole = when (uiState.scoringRole) {
            ScoringRole.REFEREE -> "Referee"
            ScoringRole.ADMIN, ScoringRole.IT_ADMIN, ScoringRole.APP_ADMIN -> "League Ops"
            else -> "Scorekeeper"
        }
        // Home players come first; distinctBy keeps the first entry for each id, so a player on
        // both rosters keeps the home entry. A missing roster counts as empty.
        val combinedRoster = remember(uiState.game) {
            ((uiState.game?.homeRoster ?: emptyList()) + (uiState.game?.awayRoster ?: emptyList()))
                .distinctBy { it.id }
        }
        // The save callback stores the wish through the view model and closes the dialog. With
        // triggerImmediately it also opens the TV preview set to start on the birthday wish.
        BirthdayWishConfigDialog(
            uiState.effectiveBirthdayWish,
            defaultRole,
            combinedRoster,
            { config, triggerImmediately ->
                viewModel.saveBirthdayWish(config, triggerImmediately)
                showBirthdayWishDialog = false
                if (triggerImmediately) {
                    previewStartWithBirthday = true
                    showTvPreviewModal = true
                }
            },
            { showBirthdayWishDialog = false }
        )
    }

    if (showBroadcastOverlayModal) {
        // Shows the overlay preview until its close callback clears the flag.
        BroadcastOverlayPreviewModal(uiState, { showBroadcastOverlayModal = false })
    }

    if (showIncidentPromptDialog.value) {
        // Only the first unfiled penalty in the list is reported from this prompt. "Score sheet"
        // skips the report and opens the sheet anyway.
        val firstUnfiled = unfiledPenalties.firstOrNull()
        // Dismissing only hides the prompt; the sheet is not opened and the penalty stays unfiled.
        AlertDialog(
            onDismissRequest = { showIncidentPromptDialog.value = false },
            confirmButton = {
                if (firstUnfiled != null) {
                    // Shown only while the list is non-empty. If it empties while the prompt is
                    // open, only the score sheet button remains.
                    IncidentPromptButton(firstUnfiled, showIncidentPromptDialog, activeIncidentPenalty)
                }
            },
            dismissButton = { OpenSheetButton(onOpenSheet, showIncidentPromptDialog) },
            title = { Text("Incident report required") },
            text = { PenaltyInfractionList(unfiledPenalties, uiStateState) }
        )
    }

    // Shown while a pending penalty is set. If the game is not loaded, nothing is drawn, but the
    // penalty stays pending.
    activeIncidentPenalty.value?.let { (event, penalty) ->
        val game = uiState.game
        if (game != null) {
            // The rule falls back to the penalty kind's name when there is no infraction text.
            // Period, clock and event id come from the penalty event. Details join the non-blank
            // parts with newlines; for example, description "Late hit", blank witnesses and action
            // "Ejected" give "Late hit\nAction taken: Ejected".
            OfficialIncidentReportDialog(
                game,
                penalty.team,
                penalty.playerId,
                penalty.infraction ?: penalty.kind.name,
                event.period,
                event.clockRemainingMs,
                event.id,
                { activeIncidentPenalty.value = null },
                { period, clockRemainingMs, team, playerId, infraction, eventId, reporterName, reporterRole,
                  category, description, witnesses, actionTaken, recommendation ->
                    // The reporter signs the narrative; witnesses and the action taken go into the
                    // details. The wrapper clears the pending penalty and opens the sheet.
                    submitIncidentReport(
                        viewModel, onOpenSheet, activeIncidentPenalty,
                        period, clockRemainingMs, team, playerId, infraction,
                        listOf(
                            description,
                            witnesses.takeIf { it.isNotBlank() }?.let { "Witnesses: $it" },
                            actionTaken.takeIf { it.isNotBlank() }?.let { "Action taken: $it" },
                        ).filterNotNull().filter { it.isNotBlank() }.joinToString("\n"),
                        "$reporterName ($reporterRole)",
                        eventId, category, null, null, null, recommendation
                    )
                }
            )
        }
    }

    // The third callback reopens the birthday dialog while the preview stays open.
    if (showTvPreviewModal) {
        TvScoreboardPreviewModal(
            uiState,
            previewStartWithBirthday,
            { showBirthdayWishDialog = true },
            {
                showTvPreviewModal = false
                // Reset so that the next launch from the TV dialog starts on the normal
                // scoreboard.
                previewStartWithBirthday = false
            }
        )
    }
}

/**
 * Reads the value at call time, which is what lets click handlers created during composition act
 * on the latest state.
 */
private fun uiStateOf(state: State<LiveUiState>): LiveUiState = state.value

private fun toastMessageOf(state: State<String?>): String? = state.value

/**
 * The observer reloads the game on ON_RESUME and turns listening off on ON_PAUSE. A newly added
 * lifecycle observer is brought up to the owner's current state, so an already resumed owner
 * triggers a reload right away.
 */
private fun lifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: LiveGameViewModel,
    recognizer: VoiceRecognizer,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) viewModel.reload()
        // Clearing the flag makes the flag-driven effect stop the recognizer.
        if (event == Lifecycle.Event.ON_PAUSE) viewModel.setVoiceListening(false)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Stops the recognizer directly, so it stops even if the listening flag never changes.
        recognizer.stop()
    }
}

private fun ttsOf(tts: MutableState<TextToSpeech?>): TextToSpeech? = tts.value

private fun setTts(tts: MutableState<TextToSpeech?>, speech: TextToSpeech?) { tts.value = speech }

private fun ttsReadyOf(ttsReady: MutableState<Boolean>): Boolean = ttsReady.value

private fun setTtsReady(ttsReady: MutableState<Boolean>, ready: Boolean) { ttsReady.value = ready }

private fun lastSpokenIdOf(state: MutableState<String?>): String? = state.value

private fun setLastSpokenId(state: MutableState<String?>, id: String) { state.value = id }

private fun showTvDialogOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowTvDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun showTvPreviewModalOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowTvPreviewModal(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun showBroadcastOverlayModalOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowBroadcastOverlayModal(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun showBirthdayWishDialogOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowBirthdayWishDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun previewStartWithBirthdayOf(state: MutableState<Boolean>): Boolean = state.value

private fun setPreviewStartWithBirthday(state: MutableState<Boolean>, start: Boolean) { state.value = start }

/**
 * Installs a LiveGameKeyListener only while canScore is true. The listener gets the State holder,
 * so key handling reads current state instead of a copy.
 */
private fun keyEffect(
    keyManager: HardwareKeyManager,
    uiState: State<LiveUiState>,
    haptic: HapticFeedback,
    viewModel: LiveGameViewModel,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    if (uiStateOf(uiState).canScore) {
        keyManager.activeListener = LiveGameKeyListener(haptic, viewModel, uiState)
    }
    // Clears the listener on every dispose, whether or not this run installed one. When canScore
    // turns false, the re-run leaves no listener.
    return scope.onDispose { keyManager.activeListener = null }
}

private fun showIncidentPromptDialogOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowIncidentPromptDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun activeIncidentPenaltyOf(state: MutableState<Pair<Event, EventPayload.Penalty>?>): Pair<Event, EventPayload.Penalty>? = state.value

private fun setActiveIncidentPenalty(state: MutableState<Pair<Event, EventPayload.Penalty>?>, pair: Pair<Event, EventPayload.Penalty>?) { state.value = pair }

/**
 * With one or more unreported major penalties the prompt opens instead of the sheet; with none,
 * the sheet opens at once.
 */
private fun incidentPromptClick(
    unfiledPenalties: List<Pair<Event, EventPayload.Penalty>>,
    onOpenSheet: () -> Unit,
    showIncidentPromptDialog: MutableState<Boolean>,
) {
    if (unfiledPenalties.isNotEmpty()) setShowIncidentPromptDialog(showIncidentPromptDialog, true) else onOpenSheet()
}

/**
 * Works as a toggle. An active session is stopped. Otherwise it reports unavailability, starts
 * continuous listening when the microphone permission is already granted, or requests the
 * permission.
 */
private fun voiceButtonClick(
    viewModel: LiveGameViewModel,
    recognizer: VoiceRecognizer,
    context: Context,
    askMic: ManagedActivityResultLauncher<String, Boolean>,
    uiState: State<LiveUiState>,
) {
    when {
        uiStateOf(uiState).voiceListening ->
            viewModel.setVoiceListening(listening = false)
        // Checked before the permission, so a device without recognition never shows the
        // permission request.
        !recognizer.available ->
            viewModel.onVoiceUnavailable("Voice recognition isn't available on this tablet.")
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED ->
            viewModel.setVoiceListening(listening = true, continuous = true)
        else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
    }
}

/**
 * Releasing the push-to-talk control ends a non-continuous session through finishPushToTalk.
 * Otherwise it follows the same availability and permission checks as the voice button.
 */
private fun voicePushToTalkRelease(
    recognizer: VoiceRecognizer,
    viewModel: LiveGameViewModel,
    context: Context,
    askMic: ManagedActivityResultLauncher<String, Boolean>,
    uiState: State<LiveUiState>,
) {
    when {
        // While a continuous session is listening, this branch is skipped, and the later branches
        // set listening with continuous = false.
        uiStateOf(uiState).voiceListening && !uiStateOf(uiState).voiceContinuousMode -> recognizer.finishPushToTalk()
        !recognizer.available ->
            viewModel.onVoiceUnavailable("Voice recognition isn't available on this tablet.")
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED ->
            viewModel.setVoiceListening(listening = true, continuous = false)
        else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
    }
}

/**
 * Lists each unfiled penalty as a tinted row showing kind, infraction and team, with its period on
 * the right.
 */
@Composable
private fun PenaltyInfractionList(
    unfiledPenalties: List<Pair<Event, EventPayload.Penalty>>,
    uiState: State<LiveUiState>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Major / Misconduct infractions were assessed during this game:",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
        for ((evt, pen) in unfiledPenalties) {
            // Any side other than HOME takes the away team's name.
            val teamName = if (pen.team == TeamSide.HOME) {
                uiState.value.game?.home?.name
            } else {
                uiState.value.game?.away?.name
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f),
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A penalty without infraction text shows "Infraction" in its place.
                    Text(
                        text = "${pen.kind.name}: ${pen.infraction ?: "Infraction"} · $teamName",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        text = "P${evt.period}",
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Static notice text shown under the list.
        Text(
            text = "Official USA Hockey & Hockey Canada disciplinary rules require a confidential referee narrative report submitted to league disciplinary directors.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The click hides the prompt, then sets the pending penalty, which opens the report dialog on the
 * next composition.
 */
@Composable
private fun IncidentPromptButton(
    firstUnfiled: Pair<Event, EventPayload.Penalty>,
    showIncidentPromptDialog: MutableState<Boolean>,
    activeIncidentPenalty: MutableState<Pair<Event, EventPayload.Penalty>?>,
) {
    Button(
        onClick = {
            showIncidentPromptDialog.value = false
            activeIncidentPenalty.value = firstUnfiled
        },
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) {
        Icon(Icons.Filled.Description, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("File report")
    }
}

/**
 * Opens the sheet without filing a report. The penalty stays unfiled, so the next sheet request
 * prompts again.
 */
@Composable
private fun OpenSheetButton(
    onOpenSheet: () -> Unit,
    showIncidentPromptDialog: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            showIncidentPromptDialog.value = false
            onOpenSheet()
        },
    ) {
        Icon(Icons.Filled.List, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Score sheet")
    }
}

// Records the incident report, clears the pending penalty and opens the score sheet.
@Suppress("LongParameterList")
private fun submitIncidentReport(
    viewModel: LiveGameViewModel,
    onOpenSheet: () -> Unit,
    activeIncidentPenalty: MutableState<Pair<Event, EventPayload.Penalty>?>,
    period: Int,
    clock: Long,
    team: TeamSide,
    playerId: String?,
    rule: String,
    details: String,
    signature: String,
    penaltyId: String?,
    category: IncidentCategory,
    badge: String?,
    location: String?,
    injury: String?,
    recommendation: DisciplinaryRecommendation,
) {
    // Forwards every argument in the same order. The only caller here passes null for badge,
    // location and injury.
    viewModel.addIncidentReport(
        period,
        clock,
        team,
        playerId,
        rule,
        details,
        signature,
        penaltyId,
        category,
        badge,
        location,
        injury,
        recommendation,
    )
    // Cleared before the sheet opens, so the report dialog closes and cannot submit the same
    // penalty twice.
    activeIncidentPenalty.value = null
    onOpenSheet()
}
