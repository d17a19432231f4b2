package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * One season's stat line for a player.
 *
 * Skater fields are the full skater line; goalie fields matter for goalies.
 */
@Serializable
data class SeasonCareerRow(
    /** Readable season label. */
    val seasonLabel: String,
    /** The team they appeared on. */
    val teamName: String,
    /** Division label. */
    val division: String,
    // Skater
    val gamesPlayed: Int = 0,
    val goals: Int = 0,
    val assists: Int = 0,
    val points: Int = 0,
    val plusMinus: Int = 0,
    val pim: Int = 0,
    val sog: Int = 0,
    val faceoffsWon: Int = 0,
    val faceoffsTaken: Int = 0,
    // Goalie
    val shotsAgainst: Int = 0,
    val saves: Int = 0,
    val goalsAgainst: Int = 0,
    val shutouts: Int = 0,
    /** Time on ice in ms. 0 = not tracked. */
    val toiMs: Long = 0,
) {
    /** 0-100, or 0 when nothing was shot. */
    val shootingPct: Double get() = if (sog > 0) goals.toDouble() / sog * 100.0 else 0.0

    /** 0-100, or 0 when no faceoffs were taken. */
    val faceoffPct: Double get() = if (faceoffsTaken > 0) faceoffsWon.toDouble() / faceoffsTaken * 100.0 else 0.0

    /** Save % as a 0-1 fraction, or null when no shots were faced. */
    val savePct: Double? get() = if (shotsAgainst == 0) null else saves.toDouble() / shotsAgainst

    /**
     * Goals-against average: goals per 60 minutes of time on ice. Without tracked
     * time on ice it falls back to goals per game played.
     */
    val gaa: Double get() = when {
        // 3,600,000 ms is 60 minutes, so 3 goals against over 7,200,000 ms (120 minutes) gives
        // 1.5. Tracked time is checked first, so it wins over games played whenever it is present.
        toiMs > 0 -> goalsAgainst * 3_600_000.0 / toiMs
        // With no tracked time and no positive game count this returns 0.0, never dividing by zero
        // or a negative count.
        gamesPlayed <= 0 -> 0.0
        else -> goalsAgainst.toDouble() / gamesPlayed
    }
}
