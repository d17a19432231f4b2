package com.dordetor.domain.engine

import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide

/**
 * Event-level CSV row.
 *
 * Uses event-type strings such as "GOAL".
 */
data class CsvEventRow(
    val period: Int = 1,
    val timeRemaining: String = "15:00",
    val team: TeamSide = TeamSide.HOME,
    val eventType: String = "GOAL",
    // ── Goal fields ──
    val playerNumber: Int? = null,
    val assist1Number: Int? = null,
    val assist2Number: Int? = null,
    // ── Penalty fields ──
    val penaltyKind: PenaltyKind = PenaltyKind.MINOR,
    val penaltyInfraction: String? = null,
    val penaltyMinutes: Int = 2,
    val shotOutcome: ShotOutcome = ShotOutcome.ON_GOAL,
    val loserPlayerNumber: Int? = null
)
