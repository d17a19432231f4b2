package com.dordetor.domain.engine

/** Engine inputs for a standings recompute. */
data class StandingsConfig(
    val pointsSystem: PointsSystem = PointsSystem.TWO_POINT_STANDARD,
    val tieBreakers: List<TieBreakerRule> = listOf(
        TieBreakerRule.POINTS,
        TieBreakerRule.HEAD_TO_HEAD,
        TieBreakerRule.REGULATION_WINS,
        TieBreakerRule.CAPPED_GOAL_DIFF,
        TieBreakerRule.GOAL_QUOTIENT,
        TieBreakerRule.LEAST_PIM,
        TieBreakerRule.TOTAL_WINS,
        TieBreakerRule.MOST_GOALS_FOR,
    ),
    val maxGoalDiffCap: Int = 7,
)
