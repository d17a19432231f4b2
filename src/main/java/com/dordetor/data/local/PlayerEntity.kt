package com.dordetor.data.local

/**
 * Only id, teamId, number, name and position are required; other fields have defaults.
 */
data class PlayerEntity(
    val id: String,
    val teamId: String,
    val number: Int,
    val name: String,
    val position: String,
    val memberId: String? = null,
    val safeSportVerified: Boolean = false,
    val rosterStatus: String = "ACTIVE",
    val isStartingGoalie: Boolean = false,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null
)
