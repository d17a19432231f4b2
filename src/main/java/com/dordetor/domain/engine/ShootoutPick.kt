package com.dordetor.domain.engine

import com.dordetor.domain.model.TeamSide

/**
 * One shooter pick in the shootout, the goalie who faced them, and whether the shooter
 * scored.
 */
data class ShootoutPick(
    val team: TeamSide,
    val shooterId: String?,   // skater who took the attempt
    val goalieId: String?,    // goalie who faced it
    val scored: Boolean,
)
