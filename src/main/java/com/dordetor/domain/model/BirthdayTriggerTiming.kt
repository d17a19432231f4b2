/*
 * Serializable enum of five birthday timing options, each carrying a displayName for presentation.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Scheduling triggers for game-day birthday events.
 */
@Serializable
enum class BirthdayTriggerTiming(val displayName: String) {
    /**
     * No period number or clock value is stored here; only the display text names them.
     */
    GAME_CLOCK_TIME("During Game (Selected Period & Clock)"),
    INTERMISSION_1("1st Intermission (After Period 1)"),
    INTERMISSION_2("2nd Intermission (After Period 2)"),
    ANY_INTERMISSION("Every Intermission"),
    MANUAL_ONLY("Manual Trigger Only (On Demand)")
}
