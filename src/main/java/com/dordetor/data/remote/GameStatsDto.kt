/*
 * Serializable lists of skater and goalie lines; a list missing from the input decodes as empty.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GameStatsDto(
    val skaters: List<BoxLineDto> = emptyList(),
    val goalies: List<GoalieLineDto> = emptyList(),
)
