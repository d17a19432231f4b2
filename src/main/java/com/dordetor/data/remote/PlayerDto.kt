package com.dordetor.data.remote

import kotlinx.serialization.Serializable

// ── Player ───────────────────────────────────────────────────────────────────

@Serializable
data class PlayerDto(
    val id: String,
    val teamId: String,
    val number: Int,
    val name: String,
    val position: String,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val memberId: String? = null,
    val safeSportVerified: Boolean = false,
    val rosterStatus: String = "ACTIVE",
)
