/*
 * Serializable reminder windows, each with a title and emoji icon: two before a game, one after.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReminderTimingWindow(val title: String, val icon: String) {
    PRE_GAME_48H("48-Hour Pre-Game RSVP Nudge", "⏳"),
    PRE_GAME_6H("6-Hour Game-Day Lineup & Room Check", "🚨"),
    POST_GAME_THREE_STARS_RECAP("Post-Game Score & Three Stars Recap", "⭐");
}
