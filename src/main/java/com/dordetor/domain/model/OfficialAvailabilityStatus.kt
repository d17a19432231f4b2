/*
 * Serializable availability states for an official, each with a display label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfficialAvailabilityStatus(val label: String) {
    AVAILABLE("Available"),
    EVENING_ONLY("Evening / Weekend Only"),
    UNAVAILABLE("Unavailable / Blocked")
}
