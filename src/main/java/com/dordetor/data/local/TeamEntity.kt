package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A team row; deleting it deletes its players through the players foreign key.
 */
@Entity(tableName = "teams")
data class TeamEntity(
    @PrimaryKey val id: String,
    val name: String,
    val abbreviation: String,
    val logoUrl: String? = null,
    val email: String? = null,
    val leagueId: String? = null,
    val primaryColorHex: String? = null,
    val secondaryColorHex: String? = null,
)
