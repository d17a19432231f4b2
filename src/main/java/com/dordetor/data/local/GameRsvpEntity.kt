package com.dordetor.data.local

import androidx.room.Entity

/**
 * One RSVP per (gameId, playerId).
 */
@Entity(tableName = "game_rsvps", primaryKeys = ["gameId", "playerId"])
data class GameRsvpEntity(
    val gameId: String,
    val playerId: String,
    val status: String = "IN",
    val note: String? = null,
    val updatedAtEpochMs: Long = System.currentTimeMillis(),
)
