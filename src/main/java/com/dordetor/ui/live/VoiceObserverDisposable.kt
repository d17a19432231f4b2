package com.dordetor.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.dordetor.ui.voice.VoiceRecognizer

internal class VoiceObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val recognizer: VoiceRecognizer,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before the recognizer stops, so no lifecycle callback from this
        // observer runs after disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
        recognizer.stop()
    }
}
