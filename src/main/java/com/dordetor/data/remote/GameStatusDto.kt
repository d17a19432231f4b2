/*
 * Serializable game status and scores; defaults fill any field missing from decoded input.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GameStatusDto(
    val id: String = "",
    val status: String = "",
    val homeScore: Int = 0,
    val awayScore: Int = 0,
)
