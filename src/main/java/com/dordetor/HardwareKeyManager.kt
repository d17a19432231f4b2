package com.dordetor

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Holds the currently active [HardwareKeyListener].
 */
class HardwareKeyManager {
    /**
     * Null means no listener; assigning replaces the previous one, so only one listener receives
     * events.
     */
    var activeListener: HardwareKeyListener? = null

    /** True while a screen that handles the volume keys is shown. */
    var isEnabled: Boolean = false

    /** Volume key handlers set by that screen: (key is down, on hold, on release). */
    var onVolumeUp: ((onDown: Boolean, onHold: () -> Unit, onUp: () -> Unit) -> Unit)? = null
    var onVolumeDown: ((onDown: Boolean, onHold: () -> Unit, onUp: () -> Unit) -> Unit)? = null
}

/**
 * Static local: replacing the provided value recomposes the whole subtree below it. Without a
 * provider, each read falls back to a new HardwareKeyManager from this default.
 */
val LocalHardwareKeyManager = staticCompositionLocalOf { HardwareKeyManager() }
