/*
 * Tracks a player's affiliate games against a cap, deriving the games remaining and ineligibility.
 */
package com.dordetor.domain.engine

import kotlinx.serialization.Serializable

/**
 * Derived defaults apply only when not passed, e.g. 12 played of 10 gives 0 remaining and
 * ineligible.
 */
@Serializable
data class AffiliateCallUpStatus(
    val playerId: String,
    val playerName: String,
    val jerseyNumber: Int,
    val gamesPlayedAsAffiliate: Int,
    val maxAllowedGames: Int = 10,
    val gamesRemaining: Int = (maxAllowedGames - gamesPlayedAsAffiliate).coerceAtLeast(0),
    val enforceLimit: Boolean = true,
    val isIneligible: Boolean = enforceLimit && gamesPlayedAsAffiliate >= maxAllowedGames
)
