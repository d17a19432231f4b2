/*
 * Lists four animation archive categories, each pairing a display label with a badge colour. The
 * counts are fixed inside the label text.
 */
package com.dordetor.ui.tv

import androidx.compose.ui.graphics.Color

enum class ArchiveAnimationCategory(val label: String, val badgeColor: Color) {
    ALL("All Animations (28)", Color(0xFF58A6FF)),
    BREAK_SHOW("Intermission Break Shows (15)", Color(0xFF3FB950)),
    GOAL_CELEBRATION("Goal & Birthday Celebrations (5)", Color(0xFFFF5252)),
    PENALTY_CALL("Penalty Calls (8)", Color(0xFFE3B341))
}
