/*
 * Defines serializable chat channels, each pairing a hash-prefixed display title with an emoji
 * badge.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ChatChannel(val title: String, val badgeIcon: String) {
    LOCKER_ROOM("#locker-room", "💬"),
    CAPTAIN_ANNOUNCEMENTS("#announcements", "📢"),
    GAME_DAY_RSVP("#game-day-rsvp", "🚨"),
    BEER_AND_KITTY("#beer-and-kitty", "🍺")
}
