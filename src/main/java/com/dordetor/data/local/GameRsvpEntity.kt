/*
 * Maps one game_rsvps row; the composite key makes the DAO's INSERT OR REPLACE overwrite a
 * player's earlier answer for that game.
 */
package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.Index

/**
 * One RSVP per (gameId, playerId).
 */
@Entity(
    tableName = "game_rsvps",
    primaryKeys = ["gameId", "playerId"],
    indices = [Index("gameId"), Index("playerId"), Index(value = ["playerId", "updatedAtEpochMs"])],
)
/**
 * Defaults apply only when built in Kotlin: status IN, no note, current time.
 */
data class GameRsvpEntity(
    val gameId: String,
    val playerId: String,
    val status: String = "IN",
    val note: String? = null,
    val updatedAtEpochMs: Long = System.currentTimeMillis(),
)
