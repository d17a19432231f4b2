package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** Email/password sign-in or registration; the profile fields are sent on registration only. */
@Serializable
data class AuthRequest(
    val email: String,
    val password: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val title: String? = null,
    val role: String? = null,
    val displayName: String? = null,
)
