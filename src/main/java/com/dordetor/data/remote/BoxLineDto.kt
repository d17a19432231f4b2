package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Per-player row in the game box score.
 */
@Serializable
data class BoxLineDto(
    val playerId: String,
    val teamId: String,
    val playerName: String,
    val number: Int,
    val goals: Int,
    val assists: Int,
    val points: Int,
    val pim: Int,
    val plusMinus: Int,
    val sog: Int,
    val faceoffWins: Int,
    val faceoffsTaken: Int,
)
