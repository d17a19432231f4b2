/*
 * Defines the five scheduled roles, each with display text, a badge, an emoji and a tap prompt,
 * and maps free-form role strings onto them. Parsing trims and uppercases the input, tests
 * substring rules in a fixed order, then falls back to an exact enum-name match, so blank or
 * unknown values become PLAYER.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ScheduledParticipantRole(
    val displayName: String,
    val badgeLabel: String,
    val iconEmoji: String,
    val actionPrompt: String
) {
    PLAYER(
        "Player", "PLAYER", "🏒",
        "Tap to view game details, check in & confirm jersey colors."
    ),
    GOALIE(
        "Goalie", "STARTING GOALIE", "🥅",
        "Tap to view crease matchup, starting lineups & game details."
    ),
    COACH(
        "Coach", "COACH", "📋",
        "Tap to confirm bench roster, starting goalie & jersey colors."
    ),
    REFEREE(
        "Referee", "REFEREE", "🧑‍⚖️",
        "Tap to review officiating crew, rule pack & game details."
    ),
    SCOREKEEPER(
        "Scorekeeper", "SCOREKEEPER", "⏱️",
        "Tap to review pre-game setup & launch the scoring console."
    );

    companion object {
        /** Map a raw string to a role, defaulting to PLAYER. */
        fun fromString(raw: String?): ScheduledParticipantRole {
            if (raw.isNullOrBlank()) return PLAYER
            // Trimming matters for the exact comparisons below, such as "G" and the enum-name
            // fallback; uppercasing makes every check case-insensitive.
            val normalized = raw.trim().uppercase()
            // The first matching branch wins, so "Goalie Coach" becomes GOALIE rather than COACH.
            return when {
                normalized.contains("GOALIE") || normalized == "G" -> GOALIE
                normalized.contains("COACH") || normalized.contains("MANAGER") -> COACH
                normalized.contains("REF") || normalized.contains("LINESMAN") || normalized.contains("OFFICIAL") -> REFEREE
                normalized.contains("SCOREKEEPER") || normalized.contains("TIMEKEEPER") -> SCOREKEEPER
                else -> entries.firstOrNull { it.name.equals(normalized, ignoreCase = true) } ?: PLAYER
            }
        }
    }
}
