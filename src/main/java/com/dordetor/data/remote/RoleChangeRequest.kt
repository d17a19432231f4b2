/*
 * Serializable payload with a required role string and optional team, player and league IDs.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoleChangeRequest(
    val role: String,
    val teamId: String? = null,
    val playerId: String? = null,
    val leagueId: String? = null,
)
