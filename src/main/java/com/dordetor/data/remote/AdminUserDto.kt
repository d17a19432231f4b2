package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** A user account as the admin user list shows it. */
@Serializable
data class AdminUserDto(
    val id: String,
    val email: String = "",
    val displayName: String = "",
    val roles: List<String> = emptyList(),
    val teamId: String? = null,
    val playerId: String? = null,
    val leagueId: String? = null,
)
