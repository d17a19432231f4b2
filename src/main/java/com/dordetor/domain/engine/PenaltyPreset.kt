package com.dordetor.domain.engine

import com.dordetor.domain.model.PenaltyKind

/** Penalty preset. */
data class PenaltyPreset(
    val label: String,
    val kind: PenaltyKind,
    val infraction: String,
    val minutes: Int = 2,
)
