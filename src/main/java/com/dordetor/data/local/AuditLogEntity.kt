/*
 * Room row for the audit_logs table, also serializable with kotlinx.serialization, indexed on
 * timestampEpochMs for queries that filter or sort by time.
 */
package com.dordetor.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * id is the primary key, so each entry needs a distinct id; targetId stays null when an action has
 * no target.
 */
@Serializable
@Entity(tableName = "audit_logs", indices = [Index("timestampEpochMs")])
data class AuditLogEntity(
    @PrimaryKey val id: String,
    val timestampEpochMs: Long,
    val action: String,
    val actor: String,
    val targetId: String? = null,
    val summary: String
)
