/*
 * Stores a team's raw standings counts and derives goal difference, goal quotient and points on
 * each read, using the row's own points system.
 */
package com.dordetor.domain.engine

/** One row of the division standings table. Stores raw counts; points are derived. */
data class StandingRow(
    val teamId: String,
    val teamName: String,
    val gamesPlayed: Int = 0,
    val wins: Int = 0,          // regulation wins
    val otWins: Int = 0,
    val ties: Int = 0,
    val otLosses: Int = 0,
    val losses: Int = 0,
    val goalsFor: Int = 0,
    val goalsAgainst: Int = 0,
    val pim: Int = 0,
    val cappedGoalDiff: Int = 0,
    val division: String? = null,
    val pointsSystem: PointsSystem = PointsSystem.TWO_POINT_STANDARD,
    val tieBreakerNote: String? = null,
) {
    val regulationWins get() = wins
    val totalWins get() = wins + otWins
    val goalDiff get() = goalsFor - goalsAgainst
    /**
     * Share of goals scored, e.g. 30 for and 20 against gives 0.6; no goals at all yields 0.0.
     */
    val goalQuotient: Double
        get() = if (goalsFor + goalsAgainst > 0) goalsFor.toDouble() / (goalsFor + goalsAgainst) else 0.0

    val points: Int
        get() = when (pointsSystem) {
            // For example, 10 wins, 2 OT wins, 3 ties and 1 OT loss give 24 + 4 = 28.
            PointsSystem.TWO_POINT_STANDARD -> 2 * (wins + otWins) + 1 * (ties + otLosses)
            // The same record gives 30 + 4 + 4 = 38.
            PointsSystem.THREE_POINT_REGULATION -> 3 * wins + 2 * otWins + 1 * (ties + otLosses)
        }
}
