/*
 * Records one penalty still in force for a team, keeping its full length beside the time left.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * The annotation lets kotlinx.serialization encode and decode this class.
 */
@Serializable
data class ActivePenalty(
    val eventId: String,
    val team: TeamSide,
    val playerId: String? = null,
    val kind: PenaltyKind,
    val durationMs: Long,
    val remainingMs: Long,
    val causesPk: Boolean,
    val delayed: Boolean = false,
    val infraction: String? = null,
)
