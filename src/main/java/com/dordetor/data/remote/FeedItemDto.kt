package com.dordetor.data.remote

import kotlinx.serialization.Serializable

// ============================================================================
// Feed
// ============================================================================

@Serializable
data class FeedItemDto(
    val id: String = "",
    val orgId: String = "",
    val teamId: String? = null,
    val title: String = "",
    val body: String = "",
    val kind: String = "post",
    val createdByName: String = "",
    val createdAtEpochMs: Long = 0,
)
