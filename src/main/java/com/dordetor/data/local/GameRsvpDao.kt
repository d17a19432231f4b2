/*
 * Declares access to the game_rsvps table: an upsert, one game's rows read as a flow that re-emits
 * on change or as a one-shot list, one player's rows across games, and a delete of one game and
 * player pair.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface GameRsvpDao {
    @Upsert
    suspend fun upsert(rsvp: GameRsvpEntity)

    @Query("SELECT * FROM game_rsvps WHERE gameId = :gameId")
    fun observeRsvps(gameId: String): Flow<List<GameRsvpEntity>>

    @Query("SELECT * FROM game_rsvps WHERE gameId = :gameId")
    suspend fun getRsvps(gameId: String): List<GameRsvpEntity>

    @Query("SELECT * FROM game_rsvps WHERE playerId = :playerId")
    suspend fun getRsvpsForPlayer(playerId: String): List<GameRsvpEntity>

    @Query("DELETE FROM game_rsvps WHERE gameId = :gameId AND playerId = :playerId")
    suspend fun delete(gameId: String, playerId: String)
}
