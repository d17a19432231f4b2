/*
 * Connects a platform SpeechRecognizer to five callbacks. start creates a recognizer or reuses the
 * existing one, attaches the single listener and calls listen, which sends a recognition intent.
 * The listener sends audio levels, partial text, results and errors to the callbacks. Every
 * session that ends through a result or an error goes through sessionEnded, which either listens
 * again or reports that listening ended. The fields recognizer, continuous, active and muted hold
 * state shared by these paths, and stop releases the recognizer so that the next start creates a
 * fresh one.
 */
package com.dordetor.ui.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Speech input for voice scoring over android.speech.SpeechRecognizer. In continuous mode a new
 * listening session starts after each result or timeout until [stop]; in push-to-talk mode one
 * session runs until [finishPushToTalk]. While muted (spoken commentary), results are dropped.
 */
class VoiceRecognizer(
    private val context: Context,
    private val onResult: (List<String>) -> Unit,
    private val onStatus: (String?) -> Unit,
    private val onAudioLevel: (Float) -> Unit,
    private val onListeningEnded: () -> Unit,
) {
    /**
     * This is queried from the platform on each read, not cached.
     */
    val available: Boolean
        get() = SpeechRecognizer.isRecognitionAvailable(context)

    /**
     * This is null until start succeeds and again after stop. A second start without a stop reuses
     * it rather than creating another.
     */
    private var recognizer: SpeechRecognizer? = null
    private var continuous = false
    /**
     * sessionEnded reads this to decide whether to restart. It is cleared by stop and by errors
     * that should end a continuous loop.
     */
    private var active = false
    /**
     * This only gates onResult and partial-text status. Audio levels, error statuses and session
     * restarts continue while muted.
     */
    private var muted = false

    fun start(continuous: Boolean) {
        // The mode is recorded before the availability checks, so it is set even when start fails.
        this.continuous = continuous
        if (!available) {
            onStatus("Voice recognition isn't available on this device.")
            return
        }
        // runCatching turns an exception from creating the recognizer into null, which is reported
        // just below.
        val r = recognizer ?: runCatching { SpeechRecognizer.createSpeechRecognizer(context) }.getOrNull()
        if (r == null) {
            onStatus("Could not start voice recognition.")
            return
        }
        recognizer = r
        r.setRecognitionListener(listener)
        active = true
        listen()
    }

    private fun listen() {
        // The free-form model is used, and partial results feed onPartialResults. Up to 5
        // alternatives arrive together as the list passed to onResult.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
        // When no recognizer exists this does nothing. A failure is reported as status, but active
        // stays true.
        runCatching { recognizer?.startListening(intent) }
            .onFailure { onStatus("Could not start voice recognition: ${it.message}") }
    }

    fun stop() {
        // active is cleared before cancel, so any callback that still reaches sessionEnded ends
        // the session instead of listening again.
        active = false
        recognizer?.let {
            runCatching { it.cancel() }
            runCatching { it.destroy() }
        }
        recognizer = null
        // Levels stop arriving with the recognizer gone, so the meter is reset to zero here.
        onAudioLevel(0f)
    }

    /** Ends a push-to-talk session: what was said so far is recognised and delivered. */
    fun finishPushToTalk() {
        // The result comes back through onResults, then sessionEnded. With continuous false, that
        // calls onListeningEnded.
        runCatching { recognizer?.stopListening() }
    }

    fun setTemporarilyMuted(muted: Boolean) {
        this.muted = muted
    }

    /**
     * onError and onResults both converge here, and the meter drops to zero at every session end.
     */
    private fun sessionEnded() {
        onAudioLevel(0f)
        if (active && continuous) {
            listen()
        } else {
            active = false
            onListeningEnded()
        }
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) = onStatus("Listening…")
        override fun onBeginningOfSpeech() = Unit
        override fun onRmsChanged(rmsdB: Float) {
            // RMS runs from about -2 to 10 dB; the meter takes 0..1.
            onAudioLevel(((rmsdB + 2f) / 12f).coerceIn(0f, 1f))
        }
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onError(error: Int) {
            when (error) {
                // Clearing active makes sessionEnded stop a continuous loop and call
                // onListeningEnded.
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                    { active = false; onStatus("Microphone permission is required for voice scoring.") }
                // Silence and no-match leave active set, so continuous mode listens again without
                // a status message. Push-to-talk still ends.
                SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> Unit
                else -> { active = false; onStatus("Could not recognise speech (error $error).") }
            }
            sessionEnded()
        }
        override fun onResults(results: Bundle?) {
            // A missing bundle or key gives an empty list, and an empty list is never delivered.
            val heard = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty()
            // A muted or empty result is dropped, but the session still ends or restarts as usual.
            if (!muted && heard.isNotEmpty()) onResult(heard)
            sessionEnded()
        }
        override fun onPartialResults(partialResults: Bundle?) {
            // Only the top partial hypothesis is shown, through onStatus, the same channel as the
            // status messages.
            val partial = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (!muted && !partial.isNullOrBlank()) onStatus(partial)
        }
        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }
}
