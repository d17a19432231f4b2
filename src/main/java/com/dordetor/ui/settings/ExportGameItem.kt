/*
 * One game's row in the data export, with only its event count.
 */
package com.dordetor.ui.settings

import kotlinx.serialization.Serializable

@Serializable
data class ExportGameItem(
    val id: String,
    val homeTeamId: String,
    val awayTeamId: String,
    val createdAtEpochMs: Long,
    val eventCount: Int
)
