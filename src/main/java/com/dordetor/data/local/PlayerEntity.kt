/*
 * Room row for one player on a team, kept in the players table and tied to its team's row through
 * teamId.
 */
package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a team row also deletes its players through the cascade, and the teamId index lets
 * those child rows be found without scanning the whole table.
 */
@Entity(
    tableName = "players",
    foreignKeys = [ForeignKey(entity = TeamEntity::class, parentColumns = ["id"], childColumns = ["teamId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("teamId")],
)
data class PlayerEntity(
    @PrimaryKey val id: String,
    val teamId: String,
    val number: Int,
    val name: String,
    val position: String,
    val memberId: String? = null,
    val safeSportVerified: Boolean = false,
    val rosterStatus: String = "ACTIVE",
    val isStartingGoalie: Boolean = false,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null
)
