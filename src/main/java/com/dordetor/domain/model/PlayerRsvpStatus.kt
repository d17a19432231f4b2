/*
 * Serializable player RSVP answers, each with a display label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class PlayerRsvpStatus {
    IN,
    OUT,
    INJURED,
    SUSPENDED;

    /**
     * The when is exhaustive, so a new constant needs its own label.
     */
    val label: String get() = when (this) {
        IN -> "In"
        OUT -> "Out"
        INJURED -> "Injured"
        SUSPENDED -> "Suspended"
    }
}
