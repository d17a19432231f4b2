/*
 * Serializable enum of five automated bot trigger kinds, each pairing a display label with an
 * emoji icon string.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class AutomatedBotTriggerType(val label: String, val icon: String) {
    NEED_SPARE_ALERT("Need Spare Alert", "🚨"),
    BEER_DUTY_ASSIGNED("Beer Duty Alert", "🍺"),
    SCHEDULE_CHANGE_ALERT("Schedule / Webcal Sync", "📅"),
    THREE_STARS_RECAP("Three Stars Recap", "⭐"),
    PRE_GAME_RSVP_NUDGE("48h / 6h RSVP Nudge", "⏰")
}
