/*
 * Declares reads, an upsert and a delete for the players table, with the same roster order for
 * both the observed and the one-shot query.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface PlayerDao {
    /**
     * `number IS NULL` sorts 0 before 1, so numbers 7, null and 3 come out as 3, 7, null, and
     * equal numbers are ordered by name.
     */
    @Query("SELECT * FROM players WHERE teamId = :teamId ORDER BY number IS NULL, number, name")
    fun observeRoster(teamId: String): Flow<List<PlayerEntity>>

    @Query("SELECT * FROM players WHERE teamId = :teamId ORDER BY number IS NULL, number, name")
    suspend fun roster(teamId: String): List<PlayerEntity>

    @Upsert
    suspend fun upsert(player: PlayerEntity)

    @Query("DELETE FROM players WHERE id = :id")
    suspend fun delete(id: String)

    /** Every saved player across all teams. */
    @Query("SELECT * FROM players ORDER BY name")
    suspend fun getAll(): List<PlayerEntity>
}
