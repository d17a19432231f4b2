package com.dordetor.ui.live

import android.Manifest
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.LocalHardwareKeyManager
import com.dordetor.data.remote.ScoringRole
import com.dordetor.domain.engine.DisciplineTracker
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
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
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val toastMessage by viewModel.toastMessage.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the view model so that a new view model gets a recognizer whose callbacks reach it.
    val voiceRecognizer = remember(viewModel) {
        VoiceRecognizer(
            context = context,
            onResult = { utterances -> viewModel.applyUtterances(utterances) },
            onStatus = { message -> viewModel.onVoiceStatus(message) },
            onAudioLevel = { level -> viewModel.setVoiceAudioLevel(level) },
            onListeningEnded = { viewModel.setVoiceListening(false) }
        )
    }
    val voicePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            viewModel.setVoiceListening(true)
        } else {
            // On denial, listening stays off and the reason goes out through the view model.
            viewModel.onVoiceUnavailable("Microphone permission is required for voice scoring.")
        }
    }

    DisposableEffect(lifecycleOwner, voiceRecognizer) {
        // Stops the recognizer when the lifecycle owner or recognizer instance changes, or when
        // the screen leaves composition. This applies even when the listening flag never changes.
        onDispose { voiceRecognizer.stop() }
    }

    // Follows the listening flag and continuous mode from the UI state.
    DisposableEffect(uiState.voiceListening, uiState.voiceContinuousMode, voiceRecognizer) {
        if (uiState.voiceListening) {
            voiceRecognizer.start(uiState.voiceContinuousMode)
        }
        // Changing the listening flag or the continuous mode stops the recognizer first. If
        // listening is still on, it then restarts in the new mode.
        onDispose { voiceRecognizer.stop() }
    }

    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    DisposableEffect(context) {
        // ttsReady turns true only when the engine's init callback reports SUCCESS. Until then, or
        // on failure, the commentary effect returns without speaking.
        val engine = TextToSpeech(context) { status -> ttsReady.value = status == TextToSpeech.SUCCESS }
        tts.value = engine
        // Shuts down the speech engine when the context changes or the screen leaves, and clears
        // the reference so nothing speaks through a closed engine.
        onDispose { tts.value?.shutdown(); tts.value = null }
    }

    val lastSpokenId = remember { mutableStateOf<String?>(null) }
    val latestCommentary = uiState.commentary.lastOrNull()
    LaunchedEffect(latestCommentary?.id, uiState.audioCommentaryEnabled, ttsReady.value) {
        if (!uiState.audioCommentaryEnabled || !ttsReady.value) return@LaunchedEffect
        val line = latestCommentary ?: return@LaunchedEffect
        // The effect also restarts when the commentary toggle or engine readiness changes, so the
        // same latest line can arrive again. Recording its id before speaking means each line is
        // spoken at most once.
        if (line.id == lastSpokenId.value) return@LaunchedEffect
        lastSpokenId.value = line.id
        // Keep only letters, digits, punctuation and separators for the speech engine.
        val cleanText = line.text.replace(Regex("[^\\p{L}\\p{N}\\p{P}\\p{Z}]"), "").trim()
        // Mute the recognizer while speaking so the commentary is not heard as a command.
        voiceRecognizer.setTemporarilyMuted(true)
        // QUEUE_ADD places the line behind any speech still playing instead of cutting it off. The
        // line id serves as the utterance id.
        tts.value?.speak(cleanText, TextToSpeech.QUEUE_ADD, null, line.id)
        try {
            // The recognizer stays muted for a fixed 2.5 s, however long the line takes to speak.
            // The finally block unmutes it even when a newer line or leaving the screen cancels
            // this effect, so muting never sticks.
            delay(2500L)
        } finally {
            voiceRecognizer.setTemporarilyMuted(false)
        }
    }

    var showTvDialog by remember { mutableStateOf(false) }
    var showTvPreviewModal by remember { mutableStateOf(false) }
    var showBroadcastOverlayModal by remember { mutableStateOf(false) }
    var showBirthdayWishDialog by remember { mutableStateOf(false) }
    var previewStartWithBirthday by remember { mutableStateOf(false) }
    val keyManager = LocalHardwareKeyManager.current
    val haptic = LocalHapticFeedback.current

    DisposableEffect(
        keyManager,
        uiState.canScore,
        uiState.canUndo,
        uiState.canRedo,
        uiState.dialog,
        uiState.dialogTeam,
        viewModel
    ) {
        keyManager.isEnabled = true
        // Volume keys act only on release (onDown false) by calling onUp. A press does nothing
        // here.
        keyManager.onVolumeUp = volumeDown@{ onDown, onHold, onUp ->
            if (!onDown) onUp()
        }
        keyManager.onVolumeDown = volumeDown@{ onDown, onHold, onUp ->
            if (!onDown) onUp()
        }
        // Releases the volume keys whenever any key of this effect changes or the screen leaves.
        // The manager is disabled and both handlers are cleared.
        onDispose {
            keyManager.isEnabled = false
            keyManager.onVolumeUp = null
            keyManager.onVolumeDown = null
        }
    }

    var showIncidentPromptDialog by remember { mutableStateOf(false) }
    var activeIncidentPenalty by remember { mutableStateOf<Pair<Event, EventPayload.Penalty>?>(null) }

    // Recomputed only when the events or incident reports change. A missing game or state gives an
    // empty list, so the sheet then opens without a prompt.
    val unfiledPenalties = remember(uiState.state?.events, uiState.state?.incidentReports) {
        val game = uiState.game
        val gameState = uiState.state
        if (game != null && gameState != null) {
            DisciplineTracker.getUnreportedMajorPenalties(game, gameState)
        } else {
            emptyList()
        }
    }

    LiveGameContent(
        uiState,
        { showTvDialog = true },
        onBack,
        {
            // Major penalties without an incident report are raised before the sheet opens.
            if (unfiledPenalties.isNotEmpty()) {
                showIncidentPromptDialog = true
            } else {
                onOpenSheet()
            }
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
        {
            // While listening, both the recognizer and the flag are stopped. Otherwise listening
            // starts only if RECORD_AUDIO is already granted; if not, permission is requested and
            // the launcher callback decides.
            if (uiState.voiceListening) {
                voiceRecognizer.stop()
                viewModel.setVoiceListening(false)
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                viewModel.setVoiceListening(true)
            } else {
                voicePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        {
            // Ends any running session before listening is requested again.
            voiceRecognizer.stop()
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                viewModel.setVoiceListening(true)
            } else {
                voicePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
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

    if (showTvDialog) {
        TvOptionsDialog(
            uiState.game?.id ?: "",
            uiState.effectiveBirthdayWish,
            {
                showTvDialog = false
                showBirthdayWishDialog = true
            },
            {
                showTvDialog = false
                // The plain preview always starts without the birthday wish.
                previewStartWithBirthday = false
                showTvPreviewModal = true
            },
            {
                showTvDialog = false
                showBroadcastOverlayModal = true
            },
            { showTvDialog = false }
        )
    }

    if (showBirthdayWishDialog) {
        // Default reporter role for the dialog. The three admin roles share one label, and any
        // other role falls back to "Scorekeeper".
        val defaultRole = when (uiState.scoringRole) {
            ScoringRole.REFEREE -> "Referee"
            ScoringRole.ADMIN, ScoringRole.IT_ADMIN, ScoringRole.APP_ADMIN -> "League Ops"
            else -> "Scorekeeper"
        }
        // Home players come first, then away. A player id found on both rosters keeps its first
        // entry, and a missing roster counts as empty.
        val combinedRoster = remember(uiState.game) {
            ((uiState.game?.homeRoster ?: emptyList()) + (uiState.game?.awayRoster ?: emptyList()))
                .distinctBy { it.id }
        }
        BirthdayWishConfigDialog(
            uiState.effectiveBirthdayWish,
            defaultRole,
            combinedRoster,
            { config, triggerImmediately ->
                viewModel.saveBirthdayWish(config, triggerImmediately)
                showBirthdayWishDialog = false
                // Triggering right away opens the TV preview already set to show the birthday
                // wish.
                if (triggerImmediately) {
                    previewStartWithBirthday = true
                    showTvPreviewModal = true
                }
            },
            { showBirthdayWishDialog = false }
        )
    }

    if (showBroadcastOverlayModal) {
        BroadcastOverlayPreviewModal(uiState, { showBroadcastOverlayModal = false })
    }

    if (showIncidentPromptDialog) {
        // Only the first unfiled penalty in the list is reported from this prompt. "Later" skips
        // the report and opens the sheet anyway.
        val firstUnfiled = unfiledPenalties.firstOrNull()
        AlertDialog(
            onDismissRequest = { showIncidentPromptDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showIncidentPromptDialog = false
                    activeIncidentPenalty = firstUnfiled
                }) { Text("File report") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showIncidentPromptDialog = false
                    onOpenSheet()
                }) { Text("Later") }
            },
            title = { Text("Incident report required") },
            text = {
                Text("${unfiledPenalties.size} major penalty report(s) still need to be filed for ${uiState.game?.id ?: "this game"}.")
            }
        )
    }

    activeIncidentPenalty?.let { (event, penalty) ->
        val game = uiState.game
        // Without a loaded game, the pending penalty stays set but no report dialog is shown.
        if (game != null) {
            // When the penalty has no infraction, the dialog receives the name of its kind
            // instead.
            OfficialIncidentReportDialog(
                game,
                penalty.team,
                penalty.playerId,
                penalty.infraction ?: penalty.kind.name,
                event.period,
                event.clockRemainingMs,
                event.id,
                { activeIncidentPenalty = null },
                { period, clockRemainingMs, team, playerId, infraction, eventId, reporterName, reporterRole,
                  category, description, witnesses, actionTaken, recommendation ->
                    viewModel.submitIncidentReport(
                        period, clockRemainingMs, team, playerId, infraction, eventId, reporterName,
                        reporterRole, category, description, witnesses, actionTaken, recommendation
                    )
                    // After submitting, the pending penalty is cleared and the sheet opens. Any
                    // other unfiled majors are prompted for again on the next attempt to open it.
                    activeIncidentPenalty = null
                    onOpenSheet()
                }
            )
        }
    }

    if (showTvPreviewModal) {
        TvScoreboardPreviewModal(
            uiState,
            previewStartWithBirthday,
            { showBirthdayWishDialog = true },
            {
                // Closing the preview resets the birthday flag, so the next preview opens plain
                // unless asked otherwise.
                showTvPreviewModal = false
                previewStartWithBirthday = false
            }
        )
    }
}
