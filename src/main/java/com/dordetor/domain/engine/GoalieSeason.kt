/*
 * Holds one goalie's season totals and derives save percentage and goals-against average from
 * them.
 */
package com.dordetor.domain.engine

data class GoalieSeason(
    val playerId: String, val teamId: String, val playerName: String, val number: Int,
    val gamesPlayed: Int = 0, val shotsAgainst: Int = 0, val saves: Int = 0,
    val goalsAgainst: Int = 0, val toiMs: Long = 0, val pim: Int = 0
) {
    /**
     * Null, not zero, when no shots were faced.
     */
    val savePct: Double? get() = if (shotsAgainst == 0) null else saves.toDouble() / shotsAgainst
    /**
     * Goals per 60 minutes of ice time, e.g. 3 goals over 5,400,000 ms gives 2.0; no time gives
     * 0.0.
     */
    val gaa: Double get() = if (toiMs <= 0L) 0.0 else goalsAgainst * 3_600_000.0 / toiMs
}
