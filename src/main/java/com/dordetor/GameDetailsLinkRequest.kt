/*
 * Bundles a required game id with optional details that default to null when omitted.
 */
package com.dordetor

data class GameDetailsLinkRequest(
    val gameId: String,
    val role: String? = null,
    val homeTeamName: String? = null,
    val awayTeamName: String? = null,
    val rinkName: String? = null,
    val scheduledStartUtc: String? = null,
    val divisionName: String? = null,
)
