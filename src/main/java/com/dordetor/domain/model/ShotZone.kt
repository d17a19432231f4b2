/*
 * Serializable shot zones, each carrying a human-readable display label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ShotZone(val label: String) {
    SLOT("Slot / High Danger"),
    POINT("Point"),
    RUSH("Rush"),
    PERIMETER("Perimeter")
}
