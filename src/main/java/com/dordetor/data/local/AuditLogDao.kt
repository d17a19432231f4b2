/*
 * Room DAO contract for the audit log table: inserts entries and reads the newest ones, either
 * once or as a flow.
 */
package com.dordetor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AuditLogDao {
    @Insert
    suspend fun insert(entry: AuditLogEntity)

    /** Newest first, at most [limit] rows. */
    @Query("SELECT * FROM audit_logs ORDER BY timestampEpochMs DESC LIMIT :limit")
    fun observeAuditLogs(limit: Int): Flow<List<AuditLogEntity>>

    /**
     * Same rows as observeAuditLogs, read once instead of observed.
     */
    @Query("SELECT * FROM audit_logs ORDER BY timestampEpochMs DESC LIMIT :limit")
    suspend fun getRecent(limit: Int): List<AuditLogEntity>
}
