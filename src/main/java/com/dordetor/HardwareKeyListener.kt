package com.dordetor

/**
 * Receives hardware key events. Each handler returns whether it handled the
 * event; the defaults handle nothing.
 */
interface HardwareKeyListener {
    /**
     * Returning false leaves the key unhandled, so implement only the keys a screen consumes.
     */
    fun onVolumeUp(): Boolean = false
    fun onVolumeDown(): Boolean = false
    fun onUndo(): Boolean = false
    fun onRedo(): Boolean = false
    fun onNewEvent(): Boolean = false
    fun onSave(): Boolean = false
    fun onQuickGoal(): Boolean = false
    fun onQuickPenalty(): Boolean = false
    fun onQuickShot(): Boolean = false
    fun onToggleClock(): Boolean = false
}
