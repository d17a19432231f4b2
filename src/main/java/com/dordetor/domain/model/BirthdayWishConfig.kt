/*
 * Holds serializable birthday-wish settings and derives whether the wish is active, the target
 * game-clock time in milliseconds, and a readable schedule label from them.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class BirthdayWishConfig(
    val enabled: Boolean = false,
    val recipientName: String = "",
    val customMessage: String = "HAPPY BIRTHDAY!",
    val jerseyNumber: String = "99",
    val timing: BirthdayTriggerTiming = BirthdayTriggerTiming.INTERMISSION_1,
    val targetPeriod: Int = 2,
    val targetClockMinutes: Int = 10,
    val targetClockSeconds: Int = 0,
    val selectedByRole: String = "Scorekeeper",
    val manualTriggerToken: Long = 0L
) {
    /**
     * A wish counts as configured only when it is enabled and the recipient name has
     * non-whitespace text.
     */
    val isConfigured: Boolean get() = enabled && recipientName.isNotBlank()

    /**
     * Minutes are clamped to 0..60 and seconds to 0..59; for example, the defaults of 10 and 0
     * give 600,000 ms, and 75 seconds is treated as 59.
     */
    val targetClockRemainingMs: Long
        get() = ((targetClockMinutes.coerceIn(0, 60) * 60L) + targetClockSeconds.coerceIn(0, 59)) * 1000L

    fun scheduleSummary(): String = when (timing) {
        BirthdayTriggerTiming.INTERMISSION_1 -> "1st Intermission"
        BirthdayTriggerTiming.INTERMISSION_2 -> "2nd Intermission"
        BirthdayTriggerTiming.ANY_INTERMISSION -> "Every Intermission"
        // Applies the same clamps as the millisecond value, so the defaults read "P2 @ 10:00".
        BirthdayTriggerTiming.GAME_CLOCK_TIME -> "P$targetPeriod @ ${String.format("%02d:%02d", targetClockMinutes.coerceIn(0, 60), targetClockSeconds.coerceIn(0, 59))}"
        BirthdayTriggerTiming.MANUAL_ONLY -> "On-Demand Flash"
    }
}
