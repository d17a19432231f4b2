package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each subtype's SerialName is its type tag; renaming one stops previously encoded payloads from
 * decoding.
 */
@Serializable
sealed interface EventPayload {

    @Serializable
    @SerialName("roster_lock")
    data class SetRosterLock(val locked: Boolean) : EventPayload

    @Serializable
    @SerialName("set_staff")
    data class SetStaff(
        val team: TeamSide,
        val coach: String = "",
        val assistant: String = "",
        val trainer: String = "",
    ) : EventPayload
}
