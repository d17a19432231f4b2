/*
 * Holds one player's stat line for a single game; every count defaults to zero, shutout to false
 * and starRank to null, so callers set only relevant stats.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * When decoding, omitted defaulted fields take their defaults, but gameId, gameLabel,
 * opponentName, isHome and resultBadge have no default and must be present.
 */
@Serializable
data class PlayerGameLogEntry(
    val gameId: String,
    val gameLabel: String,
    val opponentName: String,
    val isHome: Boolean,
    val resultBadge: String,
    val goals: Int = 0,
    val assists: Int = 0,
    val points: Int = 0,
    val plusMinus: Int = 0,
    val pim: Int = 0,
    val sog: Int = 0,
    val shotsAgainst: Int = 0,
    val saves: Int = 0,
    val goalsAgainst: Int = 0,
    val shutout: Boolean = false,
    val starRank: Int? = null
)
