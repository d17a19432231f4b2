package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** One row of the live score board; the matchup reads away first. */
@Serializable
data class LiveGameDto(
    val id: String,
    val matchup: String = "",
    val homeName: String = "",
    val awayName: String = "",
    val homeScore: Int = 0,
    val awayScore: Int = 0,
    val status: String = "",
    val period: Int = 1,
    val clockRemainingMs: Long = 0L,
    val clockRunning: Boolean = false,
    val extraTime: Boolean = false,
    /** Who holds the game's scoring lock, when someone does. */
    val lockUserName: String? = null,
)
