/*
 * Room DAO contract for stored game events: batch upsert, reads ordered by sequence, and deletes
 * by id or by game.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {
    /**
     * REPLACE deletes a row with the same id and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(events: List<EventEntity>)

    @Query("SELECT * FROM events ORDER BY gameId, sequence")
    suspend fun getAll(): List<EventEntity>

    @Query("SELECT * FROM events WHERE gameId = :gameId ORDER BY sequence")
    suspend fun eventsForGame(gameId: String): List<EventEntity>

    @Query("DELETE FROM events WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM events WHERE gameId = :gameId")
    suspend fun deleteForGame(gameId: String)
}
