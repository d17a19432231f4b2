/*
 * Room access to pending_logs: upsert by primary key, list rows oldest first by creation time,
 * delete one by id.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PendingLogDao {
    @Upsert
    suspend fun upsert(log: PendingLogEntity)

    @Query("SELECT * FROM pending_logs ORDER BY createdAtEpochMs")
    suspend fun pending(): List<PendingLogEntity>

    @Query("DELETE FROM pending_logs WHERE id = :id")
    suspend fun delete(id: String)
}
