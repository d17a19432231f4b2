/*
 * Holds one immutable record of a rule violation at a point in a game period, with optional links
 * to a penalty event, player and signature, and defaults that start a new report confidential and
 * not yet submitted to the league.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; if reportedAtEpochMs is missing, it
 * takes the clock time at decoding, not the time the incident was reported.
 */
@Serializable
data class IncidentReport(
    val id: String,
    val penaltyEventId: String? = null,
    val period: Int,
    val clockRemainingMs: Long,
    val team: TeamSide,
    val playerId: String? = null,
    val ruleViolated: String,
    val details: String,
    val refereeSignature: String? = null,
    val reportedAtEpochMs: Long = System.currentTimeMillis(),
    val category: IncidentCategory = IncidentCategory.OTHER,
    val officialBadgeNumber: String? = null,
    val locationOnIce: String? = null,
    val injuredParty: String? = null,
    val recommendation: DisciplinaryRecommendation = DisciplinaryRecommendation.AUTOMATIC_1_GAME,
    val isConfidential: Boolean = true,
    val submittedToLeague: Boolean = false,
)
