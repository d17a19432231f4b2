package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Payload of a game event; each subtype is serialized polymorphically under its @SerialName.
@Serializable
sealed interface EventPayload {
    @Serializable
    @SerialName("clock_start")
    data object ClockStart : EventPayload

    @Serializable
    @SerialName("clock_stop")
    data object ClockStop : EventPayload

    @Serializable
    @SerialName("clock_set")
    data class ClockSet(val clockMs: Long) : EventPayload

    @Serializable
    @SerialName("incident_report")
    data class AddIncidentReport(val report: IncidentReport) : EventPayload

    @Serializable
    @SerialName("end_game")
    data object EndGame : EventPayload

}
