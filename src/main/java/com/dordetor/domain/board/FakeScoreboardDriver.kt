/*
 * Stands in for real scoreboard hardware: each push turns the game state into a
 * ScoreboardSnapshot, keeps it for inspection and reports period, clock and score through the log
 * callback.
 */
package com.dordetor.domain.board

import com.dordetor.domain.model.GameState

/**
 * Scoreboard driver that drives no hardware: records the latest snapshot and
 * forwards a one-line debug string to [log].
 */
class FakeScoreboardDriver(
    private val log: (String) -> Unit = {},
) : ScoreboardDriver {
    // Null until the first push, then the snapshot from the latest push.
    var latest: ScoreboardSnapshot? = null
        private set

    override fun push(state: GameState) {
        val snapshot = ScoreboardSnapshot.from(state)
        latest = snapshot
        // The clock is shown in whole seconds, e.g. 65_400 ms logs as "1:05".
        log("${snapshot.periodLabel} ${formatClock(snapshot.clockRemainingMs)} " +
            "${snapshot.homeScore}-${snapshot.awayScore}")
    }
}
