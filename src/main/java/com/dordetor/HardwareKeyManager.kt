package com.dordetor

/**
 * Holds the currently active [HardwareKeyListener].
 */
class HardwareKeyManager {
    /**
     * Null means no listener; assigning replaces the previous one, so only one listener receives
     * events.
     */
    var activeListener: HardwareKeyListener? = null
}
