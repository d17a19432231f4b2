/*
 * Copies from GameState the values a scoreboard shows into one value. It takes the display scores
 * and each side's display penalties rather than the raw fields.
 */
package com.dordetor.domain.board

import com.dordetor.domain.model.ActivePenalty
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.TeamSide

/**
 * A displayable snapshot of the game: clock, score, period, and the penalties
 * shown for each side.
 */
data class ScoreboardSnapshot(
    val period: Int,
    val periodLabel: String,
    val clockRemainingMs: Long,
    val homeScore: Int,
    val awayScore: Int,
    val homePenalties: List<ActivePenalty>,
    val awayPenalties: List<ActivePenalty>,
) {
    companion object {
        /**
         * Reads each value from state once per call, so the snapshot keeps what the state held
         * when it was built.
         */
        fun from(state: GameState): ScoreboardSnapshot =
            ScoreboardSnapshot(
                period = state.period,
                periodLabel = state.periodLabel,
                clockRemainingMs = state.clockRemainingMs,
                homeScore = state.displayHomeScore,
                awayScore = state.displayAwayScore,
                homePenalties = state.displayPenalties(TeamSide.HOME),
                awayPenalties = state.displayPenalties(TeamSide.AWAY),
            )
    }
}
