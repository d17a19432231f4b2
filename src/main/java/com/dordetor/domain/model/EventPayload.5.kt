package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface EventPayload {

    /**
     * Serialized with type tag "penalty" and field name "penaltyKind"; renaming either breaks
     * decoding of existing payloads.
     */
    @Serializable
    @SerialName("penalty")
    data class Penalty(
        val team: TeamSide,
        val playerId: String? = null,
        @SerialName("penaltyKind") val kind: PenaltyKind,
        val durationMs: Long,
        val infraction: String? = null,
        val causesPk: Boolean,
        val delayed: Boolean = false,
        // 0 = no custom minutes set.
        val customMinutes: Int = 0,
    ) : EventPayload

}
