/*
 * Serializable setup reply; each field defaults to an empty string when absent.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LeagueSetupResponse(
    val orgId: String = "",
    val leagueName: String = "",
    val slug: String = "",
    val message: String = "",
)
