package com.dordetor.domain.engine

import com.dordetor.domain.model.TeamSide
import kotlinx.serialization.Serializable

/**
 * Render payload for a single disciplinary action.
 *
 * @param targetId Id of the player or team the action applies to.
 * @param targetName Display label of the target.
 * @param team Origin team.
 * @param reason Reason text for the action.
 * @param gamesCount Number of suspension games.
 * @param isEjection True when the action is an ejection.
 * @param penaltyEventId Id of the source penalty event, if any.
 */
@Serializable
data class DisciplineAction(
    val targetId: String,
    val targetName: String,
    val team: TeamSide,
    val reason: String,
    val gamesCount: Int,
    val isEjection: Boolean,
    val penaltyEventId: String? = null
)
