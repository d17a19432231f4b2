package com.dordetor.ui.live

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable compose effect to clear window flags (such as KEEP_SCREEN_ON) when leaving the screen.
 */
internal class WindowFlagDisposable(private val window: Window?) : DisposableEffectResult {
    /**
     * A null window is skipped; only KEEP_SCREEN_ON is cleared, leaving other flags untouched.
     */
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
