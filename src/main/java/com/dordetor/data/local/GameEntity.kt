/*
 * Maps one row of the games table, keyed by id, with indexes on creation time and on each team id.
 */
package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "games", indices = [Index("createdAtEpochMs"), Index("homeTeamId"), Index("awayTeamId")])
data class GameEntity(
    @PrimaryKey val id: String,
    val homeTeamId: String,
    val awayTeamId: String,
    val rulesJson: String,
    val stateJson: String,
    val createdAtEpochMs: Long,
)
