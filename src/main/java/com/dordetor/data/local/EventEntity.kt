package com.dordetor.data.local

import androidx.room.Entity

/**
 * A row is keyed by gameId plus sequence, so sequence must be unique within one game.
 */
@Entity(
    tableName = "events",
    primaryKeys = ["gameId", "sequence"],
)
data class EventEntity(
    val id: String,
    val gameId: String,
    val sequence: Int,
    val undone: Boolean,
    val payloadJson: String,
)
