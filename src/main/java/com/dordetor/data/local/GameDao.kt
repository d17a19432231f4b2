/*
 * Declares the queries for the games table: an upsert, three newest-first listings (one a flow
 * that re-emits on change, one limited to games created at or after a given time), a lookup by id
 * that returns null when absent, and a delete by id.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    /**
     * An existing id is updated in place with every field, so the game's events stay.
     */
    @Upsert
    suspend fun upsert(game: GameEntity)

    @Query("SELECT * FROM games ORDER BY createdAtEpochMs DESC")
    suspend fun listGames(): List<GameEntity>

    @Query("SELECT * FROM games ORDER BY createdAtEpochMs DESC")
    fun observeGames(): Flow<List<GameEntity>>

    @Query("SELECT * FROM games WHERE id = :id")
    suspend fun getGame(id: String): GameEntity?

    @Query("SELECT * FROM games WHERE createdAtEpochMs >= :sinceEpochMs ORDER BY createdAtEpochMs DESC")
    suspend fun getGamesSince(sinceEpochMs: Long): List<GameEntity>

    @Query("DELETE FROM games WHERE id = :id")
    suspend fun delete(id: String)
}
