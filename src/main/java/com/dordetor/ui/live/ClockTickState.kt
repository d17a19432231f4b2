/*
 * Groups the values that change as the clock ticks, plus an optional scoreboard snapshot, into one
 * immutable value; the defaults describe a stopped clock at zero in period 1.
 */
package com.dordetor.ui.live

import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.model.ActivePenalty

data class ClockTickState(
    val period: Int = 1,
    val clockRemainingMs: Long = 0L,
    val clockRunning: Boolean = false,
    val activePenalties: List<ActivePenalty> = emptyList(),
    val board: ScoreboardSnapshot? = null,
)
