/*
 * Serializable snapshot of one game: status, period, clock, both teams' ids and names, and their
 * TeamStatsLog figures.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Input that lacks type or extraTime still decodes, because both fields have default values.
 */
@Serializable
data class GameStatsLog(
    val type: String = "game_stats",
    val gameId: String,
    val uploadedAtEpochMs: Long,
    val status: String,
    val period: Int,
    val clock: String,
    val homeId: String,
    val awayId: String,
    val homeName: String,
    val awayName: String,
    val matchup: String,
    val extraTime: Boolean = false,
    val home: TeamStatsLog,
    val away: TeamStatsLog,
)
