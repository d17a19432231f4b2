package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Badge state for the trophy case.
 *
 * [count] defaults to 0 and [highlightNote] to an empty string.
 */
@Serializable
data class PlayerTrophyBadge(
    val type: TrophyBadgeType,
    val unlocked: Boolean,
    val count: Int = 0,
    val highlightNote: String = "",
)
