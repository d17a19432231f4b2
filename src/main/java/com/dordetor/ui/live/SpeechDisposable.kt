package com.dordetor.ui.live

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

internal class SpeechDisposable(
    private val speech: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        // Stops current speech before the engine is released; the instance is unusable afterwards.
        speech.stop()
        speech.shutdown()
    }
}
