/*
 * Lists the badge kinds a player can earn, each with a display title, an emoji icon and a text
 * description of how it is earned. Being serializable, each value is encoded by its constant name.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class TrophyBadgeType(val title: String, val iconEmoji: String, val description: String) {
    HAT_TRICK("Hat Trick Hero", "🎩", "Scored 3 or more goals in a single game"),
    PLAYMAKER("Master Playmaker", "🎯", "Recorded 3 or more assists in a single game"),
    SHUTOUT("Brick Wall Shutout", "🧱", "Completed a game in net with 0 goals against"),
    FIRST_STAR("First Star of the Game", "⭐", "Awarded 1st Star of the Game honors"),
    THREE_STAR_HONOREE("Three Stars Selection", "🌟", "Selected among the Top 3 Stars of the Game"),
    SNIPER("Elite Sniper", "🔥", "Scored 5+ goals across a season or career"),
    /**
     * The thresholds here exist only as description text; this enum does not check or compute
     * them.
     */
    FACEOFF_SPECIALIST("Faceoff Specialist", "🏒", "Won 55%+ of faceoffs (minimum 5 draws)"),
    IRONMAN("Ironman Streak", "🛡️", "Appeared in 5+ career games without missing a shift"),
    LADY_BYNG("Clean Sheet / Lady Byng", "🕊️", "Played 3+ games with 0 penalty minutes")
}
