/*
 * Serializable payload of a status string plus an optional winner team id, null by default.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GameStatusRequest(
    val status: String,
    val winnerTeamId: String? = null,
)
