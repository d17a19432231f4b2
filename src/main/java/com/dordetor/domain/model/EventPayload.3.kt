package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The Goal variant holds the team, scorer, assists, empty-net flag, strength, players on ice,
// goalie scored against and shot zone of a goal.
@Serializable
sealed interface EventPayload {
    /**
     * Serialized under the type name "goal", so renaming the class keeps stored events readable;
     * fields missing from input decode to these defaults, such as even strength.
     */
    @Serializable
    @SerialName("goal")
    data class Goal(
        val team: TeamSide,
        val scorerId: String? = null,
        val primaryAssistId: String? = null,
        val secondaryAssistId: String? = null,
        val emptyNet: Boolean = false,
        val strength: Strength = Strength.EVEN,
        val homeOnIce: List<String> = emptyList(),
        val awayOnIce: List<String> = emptyList(),
        val againstGoalieId: String? = null,
        val zone: ShotZone? = null,
    ) : EventPayload

}
