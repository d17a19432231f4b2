package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** One row of the cloud standings table. */
@Serializable
data class StandingDto(
    val teamId: String = "",
    val teamName: String = "",
    val points: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val ties: Int = 0,
    val otWins: Int = 0,
    val otLosses: Int = 0,
)
