/*
 * Serializable reply carrying a message and game snapshots, each defaulting to empty when absent.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleGenerateResponse(
    val message: String = "",
    val games: List<GameSnapshotDto> = emptyList(),
)
