package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row is keyed by id, and sequence must be unique within one game.
 */
@Entity(
    tableName = "events",
    foreignKeys = [ForeignKey(entity = GameEntity::class, parentColumns = ["id"], childColumns = ["gameId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("gameId"), Index(value = ["gameId", "sequence"], unique = true)],
)
data class EventEntity(
    @PrimaryKey val id: String,
    val gameId: String,
    val sequence: Int,
    val undone: Boolean,
    val payloadJson: String,
)
