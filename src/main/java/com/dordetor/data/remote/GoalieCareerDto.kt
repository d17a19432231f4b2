/*
 * Holds one goalie's career totals and rates as a kotlinx-serializable record.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode as zero, empty text or, for
 * savePct, null.
 */
@Serializable
data class GoalieCareerDto(
    val playerId: String = "",
    val playerName: String = "",
    val number: Int = 0,
    val teamId: String = "",
    val games: Int = 0,
    val shotsAgainst: Int = 0,
    val saves: Int = 0,
    val goalsAgainst: Int = 0,
    val toiMs: Long = 0,
    val pim: Int = 0,
    val savePct: Double? = null,
    val gaa: Double = 0.0
)
