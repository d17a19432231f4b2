package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface EventPayload {
    /**
     * A shot event, serialized under the name "shot".
     *
     * @property team side the shot is recorded for.
     * @property shooterId id of the shooter; null if not given.
     * @property againstGoalieId id of the goalie the shot was taken against; null if not given.
     * @property zone zone of the shot; null if not given.
     */
    @Serializable
    @SerialName("shot")
    data class Shot(
        val team: TeamSide,
        val shooterId: String? = null,
        val outcome: ShotOutcome,
        val againstGoalieId: String? = null,
        val zone: ShotZone? = null,
    ) : EventPayload
}
