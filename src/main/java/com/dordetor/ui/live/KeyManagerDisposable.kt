package com.dordetor.ui.live

import androidx.compose.runtime.DisposableEffectResult

import com.dordetor.HardwareKeyManager

internal class KeyManagerDisposable(
    private val keyManager: HardwareKeyManager,
) : DisposableEffectResult {
    override fun dispose() {
        // Clears the active listener so hardware keys stop reaching this screen's handlers.
        keyManager.setActiveListener(null)
    }
}
