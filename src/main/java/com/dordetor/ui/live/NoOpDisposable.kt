package com.dordetor.ui.live

import androidx.compose.runtime.DisposableEffectResult

/**
 * Used for effects with nothing to release; dispose has no effect however often it runs.
 */
internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
