/*
 * Overlay background choices, each with a label for display.
 */
package com.dordetor.ui.tv

enum class OverlayBackgroundMode(val displayName: String) {
    TRANSPARENT("Alpha Transparent"),
    CHROMA_GREEN("Chromakey Green (#00FF00)"),
    CHROMA_BLUE("Chromakey Blue (#0000FF)")
}
