package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Typed payload for different event types.
 */
@Serializable
sealed interface EventPayload {
    /**
     * The SerialName is the JSON type discriminator, so renaming it stops stored goalie_change
     * payloads from decoding.
     */
    @Serializable
    @SerialName("goalie_change")
data class GoalieChange(
        val team: TeamSide,
        val goalieId: String?
    ) : EventPayload

    /**
     * Per-period lists default to empty, so import_score payloads without them still decode.
     */
    @Serializable
    @SerialName("import_score")
    data class ImportScore(
        val homeGoals: Int,
        val awayGoals: Int,
        val homePeriodGoals: List<Int> = emptyList(),
        val awayPeriodGoals: List<Int> = emptyList()
    ) : EventPayload
}
