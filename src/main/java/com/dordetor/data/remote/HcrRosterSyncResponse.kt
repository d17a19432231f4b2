/*
 * Carries a decoded roster sync reply: a result flag, identifiers, and lists of teams and players.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so an empty object decodes with ok = true and the preset ids.
 */
@Serializable
data class HcrRosterSyncResponse(
    val ok: Boolean = true,
    val mode: String = "SANDBOX_SIMULATOR",
    val receiptId: String = "",
    val associationId: String = "HC-MHA-1001",
    val seasonId: String = "2026-2027",
    val message: String = "",
    val teams: List<TeamDto> = emptyList(),
    val players: List<PlayerDto> = emptyList()
)
