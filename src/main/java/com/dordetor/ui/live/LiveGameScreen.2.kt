package com.dordetor.ui.live

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dordetor.HardwareKeyManager
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.ui.voice.VoiceRecognizer

private fun uiStateOf(state: State<LiveUiState>): LiveUiState = state.value

private fun toastMessageOf(state: State<String?>): String? = state.value

private fun lifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: LiveGameViewModel,
    recognizer: VoiceRecognizer,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Resume reloads the game state. Pause only clears the listening flag in the view model, and
    // the state change then lets voiceEffect stop the recognizer.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) viewModel.reload()
        if (event == Lifecycle.Event.ON_PAUSE) viewModel.setVoiceListening(false)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // This is where the recognizer is stopped when the screen leaves, because voiceEffect's
    // dispose does nothing.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
        recognizer.stop()
    }
}

private fun voiceEffect(
    recognizer: VoiceRecognizer,
    uiState: State<LiveUiState>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The recognizer follows the ui state. Start and stop calls go through the view model's flag,
    // not straight to the recognizer.
    if (uiStateOf(uiState).voiceListening) {
        recognizer.start(continuous = uiStateOf(uiState).voiceContinuousMode)
    } else {
        recognizer.stop()
    }
    return scope.onDispose { }
}

private fun ttsOf(tts: MutableState<TextToSpeech?>): TextToSpeech? = tts.value

private fun setTts(tts: MutableState<TextToSpeech?>, speech: TextToSpeech?) { tts.value = speech }

private fun ttsReadyOf(ttsReady: MutableState<Boolean>): Boolean = ttsReady.value

private fun setTtsReady(ttsReady: MutableState<Boolean>, ready: Boolean) { ttsReady.value = ready }

private fun ttsEffect(
    context: Context,
    ttsReady: MutableState<Boolean>,
    tts: MutableState<TextToSpeech?>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The engine is stored at once, but ttsReady turns true only on a SUCCESS callback. On failure
    // it stays false, so callers must check it before speaking.
    val speech = TextToSpeech(context) { status ->
        if (status == TextToSpeech.SUCCESS) setTtsReady(ttsReady, true)
    }
    setTts(tts, speech)
    // Shutdown frees the engine. ttsReady is not reset here.
    return scope.onDispose { speech.shutdown() }
}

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

private fun keyEffect(
    keyManager: HardwareKeyManager,
    uiState: State<LiveUiState>,
    haptic: HapticFeedback,
    viewModel: LiveGameViewModel,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // A listener is registered only while scoring is allowed. Dispose always clears it, even if
    // none was set.
    if (uiStateOf(uiState).canScore) {
        keyManager.setActiveListener(hardwareKeyListener(haptic, viewModel, uiState))
    }
    return scope.onDispose { keyManager.setActiveListener(null) }
}

private fun showIncidentPromptDialogOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowIncidentPromptDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }

private fun activeIncidentPenaltyOf(state: MutableState<Pair<Event, EventPayload.Penalty>?>): Pair<Event, EventPayload.Penalty>? = state.value

private fun setActiveIncidentPenalty(state: MutableState<Pair<Event, EventPayload.Penalty>?>, pair: Pair<Event, EventPayload.Penalty>?) { state.value = pair }

private fun incidentPromptClick(
    unfiledPenalties: List<Pair<Event, EventPayload.Penalty>>,
    onOpenSheet: () -> Unit,
    showIncidentPromptDialog: MutableState<Boolean>,
) {
    // Any unfiled penalty shows the prompt dialog first instead of opening the sheet.
    if (unfiledPenalties.isNotEmpty()) setShowIncidentPromptDialog(showIncidentPromptDialog, true) else onOpenSheet()
}

private fun voiceButtonClick(
    viewModel: LiveGameViewModel,
    recognizer: VoiceRecognizer,
    context: Context,
    askMic: ManagedActivityResultLauncher<String, Boolean>,
    uiState: State<LiveUiState>,
) {
    // Order matters. A tap while listening always turns voice off. Availability is checked before
    // permission, so the mic prompt never shows when there is no recognizer.
    when {
        uiStateOf(uiState).voiceListening ->
            viewModel.setVoiceListening(enabled = false)
        !recognizer.available ->
            viewModel.onVoiceUnavailable("Voice recognition isn't available on this tablet.")
        // If permission is missing, the request is launched and nothing is enabled here.
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED ->
            viewModel.setVoiceListening(enabled = true, continuous = true)
        else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
    }
}

private fun voicePushToTalkRelease(
    recognizer: VoiceRecognizer,
    viewModel: LiveGameViewModel,
    context: Context,
    askMic: ManagedActivityResultLauncher<String, Boolean>,
    uiState: State<LiveUiState>,
) {
    when {
        // Release only finishes an active push-to-talk session. If continuous listening is on,
        // this falls through and switches to push-to-talk mode when permission is granted.
        uiStateOf(uiState).voiceListening && !uiStateOf(uiState).voiceContinuousMode -> recognizer.finishPushToTalk()
        !recognizer.available ->
            viewModel.onVoiceUnavailable("Voice recognition isn't available on this tablet.")
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED ->
            viewModel.setVoiceListening(enabled = true, continuous = false)
        else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
    }
}
