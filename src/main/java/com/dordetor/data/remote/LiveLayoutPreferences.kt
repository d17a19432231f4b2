/*
 * Holds the on/off switches and section order for a live-game layout; every field has a default,
 * so a bare constructor gives the standard setup and copy() can change single options.
 */
package com.dordetor.data.remote

data class LiveLayoutPreferences(
    val showQuickToolbar: Boolean = true,
    val showShotsTracking: Boolean = true,
    val showFaceoffs: Boolean = true,
    val showPlusMinusOnIce: Boolean = true,
    val showZonePicker: Boolean = true,
    val showCommentaryTicker: Boolean = true,
    val showDisciplineTracker: Boolean = true,
    val bigButtonMode: Boolean = false,
    val arenaGlareTheme: Boolean = false,
    val hapticFeedbackEnabled: Boolean = true,
    val keepScreenAwake: Boolean = true,
    val autoPauseOnEvent: Boolean = true,
    val clockTouchLockEnabled: Boolean = false,
    val swapTeamSides: Boolean = false,
    val basicViewMode: Boolean = false,
    val sectionOrder: List<String> = defaultSectionOrder,
) {
    companion object {
        /**
         * Six section keys kept as plain strings, shared by every instance that keeps the default
         * order; "scoring" has no matching show flag above.
         */
        val defaultSectionOrder = listOf(
            "quickToolbar", "scoring", "shots",
            "faceoffs", "discipline", "commentary"
        )
    }
}
