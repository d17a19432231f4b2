package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Position enum for players (F/C/LW/RW/D/G).
 */
@Serializable
enum class Position {
    F, C, LW, RW, D, G;

    /** Default player category derived from position (F / D / G). */
    val defaultCategory: String get() = when (this) {
        // C, LW and RW collapse to "F"; D and G map to themselves.
        F  -> "F"
        C  -> "F"
        LW -> "F"
        RW -> "F"
        D  -> "D"
        G  -> "G"
    }
}
