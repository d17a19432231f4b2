package com.dordetor.data.local

import kotlinx.serialization.Serializable

/**
 * Serializable so entries can be encoded; targetId may be omitted.
 */
@Serializable
data class AuditLogEntity(
    val id: String,
    val timestampEpochMs: Long,
    val action: String,
    val actor: String,
    val targetId: String? = null,
    val summary: String
)
