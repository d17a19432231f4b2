package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Represents a player on a team's roster
 *
 * A player may optionally be linked to a member, but this is not required.
 */
@Serializable
data class Player(
    val id: String,
    val teamId: String,
    val number: Int,
    val name: String,
    val position: Position,
    /** Optional link to a member */
    val memberId: String? = null,
    /** Whether the player has Safe Sport training */
    val safeSportVerified: Boolean = false,
    val rosterStatus: PlayerRosterStatus = PlayerRosterStatus.ACTIVE,
    val isStartingGoalie: Boolean = false,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    /** How many affiliate games this player has been counted in */
    val affiliateGamesPlayed: Int = 0
)
