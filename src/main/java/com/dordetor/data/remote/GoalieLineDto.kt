/*
 * Kotlinx-serializable record of one goalie's stat line: player and team ids, shots, saves and
 * goals against.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GoalieLineDto(
    val playerId: String,
    val teamId: String,
    val playerName: String,
    val number: Int,
    val shotsAgainst: Int,
    val saves: Int,
    val goalsAgainst: Int,
    val toiMs: Long,
    val pim: Int
)
