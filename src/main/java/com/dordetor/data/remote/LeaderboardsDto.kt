/*
 * Skater and goalie leaderboard lists, each decoding as empty when absent.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardsDto(
    val skaters: List<CareerRowDto> = emptyList(),
    val goalies: List<GoalieCareerDto> = emptyList(),
)
