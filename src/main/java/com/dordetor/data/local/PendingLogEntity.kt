package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A queued log entry, stored in the pending_logs table.
 */
@Entity(tableName = "pending_logs")
data class PendingLogEntity(
    @PrimaryKey val id: String,
    val kind: String,
    /** JSON body of the entry. */
    val bodyJson: String,
    val createdAtEpochMs: Long,
    val attempts: Int = 0,
)
