package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface EventPayload {

    /** A goal, with optional scorer, assists, on-ice players, goalie and shot zone. */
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

    /** A faceoff: the winning side and, optionally, both players. */
    @Serializable
    @SerialName("faceoff")
    data class Faceoff(
        val winner: TeamSide,
        val winnerPlayerId: String? = null,
        val loserPlayerId: String? = null,
    ) : EventPayload

    /** Marker payload without fields. */
    @Serializable
    @SerialName("finalize")
    data object Finalize : EventPayload

}
