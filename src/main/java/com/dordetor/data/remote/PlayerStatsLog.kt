/*
 * Holds one player's stat line for kotlinx serialization.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then read as zero.
 */
@Serializable
data class PlayerStatsLog(
    val number: Int,
    val name: String,
    val goals: Int,
    val assists: Int,
    val points: Int,
    val pim: Int,
    val plusMinus: Int = 0,
    val sog: Int = 0,
    val faceoffWins: Int = 0,
    val faceoffsTaken: Int = 0
)
