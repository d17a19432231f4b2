package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** Game-event log entry. */
@Serializable
data class Event(
    val id: String,
    /** Ordering key. */
    val sequence: Int = 0,
    val period: Int = 0,
    /** Clock snapshot at the moment of this event. */
    val clockRemainingMs: Long = 0L,
    /** Soft-deleted by undo. */
    val undone: Boolean = false,
    val payload: EventPayload
)
