package com.dordetor.domain.engine

/**
 * A generated bracket slot. [feedsWinnerSlotId] is the id of the slot the
 * winner of this one advances to.
 */
data class BracketSlotDraft(
    val id: String,
    val bracket: String, // "W" | "L" | "F"
    val round: Int,
    val index: Int,
    val homeTeamId: String?,
    val awayTeamId: String?,
    val homeLabel: String,
    val awayLabel: String,
    val autoAdvance: Boolean,
    val winnerTeamId: String?,
    val feedsWinnerSlotId: String?,
    val feedsWinnerSide: String, // "HOME" | "AWAY"
)
