/*
 * Models one player's career statistics row, decoded from remote data through
 * kotlinx.serialization.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so each key is optional and absent keys decode to their defaults.
 */
@Serializable
data class CareerRowDto(
    val playerId: String = "",
    val playerName: String = "",
    val number: Int = 0,
    val teamId: String = "",
    val games: Int = 0,
    val goals: Int = 0,
    val assists: Int = 0,
    val points: Int = 0,
    val pim: Int = 0,
    val plusMinus: Int = 0,
    val sog: Int = 0,
    val faceoffWins: Int = 0,
    val faceoffsTaken: Int = 0,
)
