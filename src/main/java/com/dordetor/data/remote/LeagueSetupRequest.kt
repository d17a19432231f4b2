/*
 * Holds a league setup request as a serializable value: a required name, optional details and
 * lists, and rule settings.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Only leagueName lacks a default, so it is the one field a caller must supply.
 */
@Serializable
data class LeagueSetupRequest(
    val leagueName: String,
    val slug: String? = null,
    val season: String? = null,
    val rink: String? = null,
    val imageUrl: String? = null,
    val enforceAffiliateCallUpLimit: Boolean = true,
    val maxAffiliateCallUpGames: Int = 10,
    val requireDigitalWaiversAndMedical: Boolean = true,
    val enableSpareFeeAndKittyLedger: Boolean = true,
    val defaultSpareFeeUsd: Double = 20.0,
    val divisions: List<LeagueSetupDivisionDto>? = null,
    val teams: List<LeagueSetupTeamDto>? = null
)
