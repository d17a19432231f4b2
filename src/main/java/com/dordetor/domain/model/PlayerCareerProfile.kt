/*
 * Bundles one player's career snapshot for a team and division (current season, history, totals,
 * game logs, trophies and counters) into a single kotlinx.serialization-serializable value.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * The five count fields default to 0, so callers and decoded input may omit them.
 */
@Serializable
data class PlayerCareerProfile(
    val player: Player,
    val teamName: String,
    val division: String,
    val currentSeason: SeasonCareerRow,
    val multiSeasonHistory: List<SeasonCareerRow>,
    val careerTotals: SeasonCareerRow,
    val gameLogs: List<PlayerGameLogEntry>,
    val trophies: List<PlayerTrophyBadge>,
    val firstStarCount: Int = 0,
    val totalThreeStarSelections: Int = 0,
    val slotShots: Int = 0,
    val pointShots: Int = 0,
    val perimeterShots: Int = 0,
) {
    /**
     * Counts only trophies whose unlocked flag is true; an empty trophy list yields 0.
     */
    fun getUnlockedTrophiesCount(): Int = trophies.count { it.unlocked }
}
