package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface TeamDao {
    /**
     * The Flow emits again whenever the teams table changes.
     */
    @Query("SELECT * FROM teams ORDER BY name ASC")
    fun observeTeams(): Flow<List<TeamEntity>>

    @Query("SELECT * FROM teams WHERE id = :id")
    suspend fun getTeam(id: String): TeamEntity?

    @Query("SELECT * FROM teams")
    suspend fun getAll(): List<TeamEntity>

    /**
     * A row with a conflicting key is updated in place, so the team's players stay.
     */
    @Upsert
    suspend fun upsert(team: TeamEntity)

    /**
     * Deleting an unknown id is a no-op.
     */
    @Query("DELETE FROM teams WHERE id = :id")
    suspend fun delete(id: String)
}
