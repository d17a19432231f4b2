/*
 * Holds one skater's running season totals as an immutable record, with points computed from goals
 * and assists rather than stored.
 */
package com.dordetor.domain.engine

/** Cumulative season line for one skater. */
data class SkaterSeason(
    val playerId: String,
    val teamId: String,
    val playerName: String,
    val number: Int,
    val gamesPlayed: Int = 0,
    val goals: Int = 0,
    val assists: Int = 0,
    val pim: Int = 0,
    val plusMinus: Int = 0,
    val sog: Int = 0,
    val faceoffWins: Int = 0,
    val faceoffsTaken: Int = 0,
) {
    /**
     * Computed on each read, so it always matches goals plus assists.
     */
    val points get() = goals + assists
}
