/*
 * Holds one player's attendance entry for a game as a kotlinx-serializable value, with a default
 * for every field.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to these defaults, so a bare record is eligible with status "In" but neither
 * checked in nor verified.
 */
@Serializable
data class AttendanceDto(
    val gameId: String = "",
    val playerId: String = "",
    val playerName: String = "",
    val number: Int = 0,
    val teamId: String = "",
    val checkedIn: Boolean = false,
    val verified: Boolean = false,
    val eligible: Boolean = true,
    val blockReason: String? = null,
    val affiliate: Boolean = false,
    val status: String = "In",
    val note: String? = null,
)
