/*
 * Records one player's assigned locker-room duty for a team, optionally linked to a game, along
 * with whether it was completed, any notes and a fine for missing it.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Decoding fills any absent field that has a default with that default, such as a 25.0 fine.
 */
@Serializable
data class LockerRoomDuty(
    val id: String,
    val teamId: String,
    val teamName: String,
    val gameId: String? = null,
    val gameTitle: String,
    val gameDateText: String,
    val dutyType: LockerRoomDutyType,
    val assignedPlayerId: String,
    val assignedPlayerName: String,
    val assignedPlayerNumber: Int,
    val isCompleted: Boolean = false,
    val notes: String? = null,
    // Fine for missing the assigned duty.
    val missedFineUsd: Double = 25.0,
    val fineAssessed: Boolean = false
)
