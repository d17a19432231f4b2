package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** A ranked star selection. */
@Serializable
data class StarSelection(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val playerNumber: Int,
    val teamSide: TeamSide,
    val teamName: String,
    val statLineSummary: String = "",
    val fanVotes: Int = 0,
)
