package com.dordetor.domain.model

import kotlin.ranges.coerceAtLeast

/** Time served for this penalty kind; [customMinutes] only applies to [PenaltyKind.CUSTOM]. */
fun PenaltyKind.defaultDurationMs(customMinutes: Int = 0): Long = when (this) {
    PenaltyKind.MINOR -> 120_000L
    PenaltyKind.DOUBLE_MINOR -> 240_000L
    PenaltyKind.MAJOR, PenaltyKind.MATCH -> 300_000L
    PenaltyKind.MISCONDUCT -> 600_000L
    // These kinds serve no timed penalty.
    PenaltyKind.GAME_MISCONDUCT, PenaltyKind.PENALTY_SHOT -> 0L
    // Negative input clamps to zero. For example, 3 minutes gives 180_000 ms.
    PenaltyKind.CUSTOM -> customMinutes.coerceAtLeast(0) * 60_000L
}

/** Penalty minutes recorded for this penalty kind; [customMinutes] only applies to [PenaltyKind.CUSTOM]. */
fun PenaltyKind.pimMinutes(customMinutes: Int = 0): Int = when (this) {
    PenaltyKind.MINOR -> 2
    PenaltyKind.DOUBLE_MINOR -> 4
    PenaltyKind.MAJOR -> 5
    // MATCH records 10 minutes here but serves 5 minutes on the clock.
    PenaltyKind.MATCH, PenaltyKind.MISCONDUCT, PenaltyKind.GAME_MISCONDUCT -> 10
    PenaltyKind.PENALTY_SHOT -> 0
    PenaltyKind.CUSTOM -> customMinutes.coerceAtLeast(0)
}

/** Whether this penalty kind puts the offending team on the penalty kill under [rules]. */
fun PenaltyKind.causesPk(rules: RulePack): Boolean = when (this) {
    PenaltyKind.MINOR,
    PenaltyKind.DOUBLE_MINOR,
    PenaltyKind.MAJOR,
    PenaltyKind.MATCH,
    PenaltyKind.CUSTOM -> true
    // Only misconduct depends on the rule pack. Every other kind is fixed.
    PenaltyKind.MISCONDUCT -> rules.misconductCausesPk
    PenaltyKind.GAME_MISCONDUCT, PenaltyKind.PENALTY_SHOT -> false
}
