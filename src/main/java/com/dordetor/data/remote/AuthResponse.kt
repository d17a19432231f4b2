package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** The session the server returns on sign-in: a JWT plus the profile stored by saveSession. */
@Serializable
data class AuthResponse(
    val token: String,
    val userId: String = "",
    val email: String = "",
    val displayName: String = "",
    val roles: List<String> = emptyList(),
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val title: String? = null,
    val teamId: String? = null,
    val playerId: String? = null,
)
