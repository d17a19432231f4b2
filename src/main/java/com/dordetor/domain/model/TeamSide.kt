/*
 * Serializable home or away side of a match, where each side can name its opposite.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class TeamSide {
    HOME, AWAY;
    /**
     * Any value other than HOME, which can only be AWAY, maps to HOME.
     */
    val opponent: TeamSide get() = if (this == HOME) AWAY else HOME
}
