/*
 * Serializable penalty categories, with CUSTOM listed as one more plain constant alongside the
 * standard kinds.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class PenaltyKind {
    MINOR,
    DOUBLE_MINOR,
    MAJOR,
    MISCONDUCT,
    GAME_MISCONDUCT,
    MATCH,
    PENALTY_SHOT,
    CUSTOM,
}
