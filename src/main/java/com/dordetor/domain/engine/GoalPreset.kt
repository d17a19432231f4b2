package com.dordetor.domain.engine

import com.dordetor.domain.model.Strength

/**
 * Förval för mål-läget: styrka och tomt nät.
 */
enum class GoalPreset(val label: String, val strength: Strength, val emptyNet: Boolean) {
    EVEN_STRENGTH("EV", Strength.EVEN, false),
    POWER_PLAY("PPG", Strength.POWER_PLAY, false),
    SHORT_HANDED("SHG", Strength.SHORT_HANDED, false),
    EMPTY_NET("ENG", Strength.EVEN, true);

    companion object {
        /** Rekonstruera valet ur ett måls styrka och tomt nät. */
        fun fromStrength(strength: Strength, emptyNet: Boolean = false) = when {
            // Empty net is checked first, so a power-play empty-net goal maps to EMPTY_NET, and
            // its POWER_PLAY strength is not recovered.
            emptyNet -> EMPTY_NET
            strength == Strength.POWER_PLAY -> POWER_PLAY
            strength == Strength.SHORT_HANDED -> SHORT_HANDED
            else -> EVEN_STRENGTH
        }
    }
}
