/*
 * Holds one team's setup data, including its players, as a serializable value record.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * When decoding, only name must be present, and every other property falls back to null if its key
 * is missing.
 */
@Serializable
data class LeagueSetupTeamDto(
    val name: String,
    val division: String? = null,
    val abbreviation: String? = null,
    val logoUrl: String? = null,
    val players: List<LeagueSetupPlayerDto>? = null,
    val id: String? = null
)
