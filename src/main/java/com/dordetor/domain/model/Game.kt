/*
 * Holds one matchup's two teams, their rosters, the rule pack and each side's goalie id, and can
 * be serialized with kotlinx.serialization.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * If no goalie id is given, it defaults to the first player with position G on that roster, or
 * null if there is none.
 */
@Serializable
data class Game(
    val id: String,
    val home: Team,
    val away: Team,
    val homeRoster: List<Player>,
    val awayRoster: List<Player>,
    val rules: RulePack = RulePack.HOUSE,
    val homeGoalieId: String? = homeRoster.firstOrNull { it.position == Position.G }?.id,
    val awayGoalieId: String? = awayRoster.firstOrNull { it.position == Position.G }?.id,
)
