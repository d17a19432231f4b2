package com.dordetor.domain.engine

import kotlinx.serialization.Serializable

// ─── Lockout & Suspension Models ────────────────────────────────────────

/**
 * Per-player lockout status for display.
 * Shows games remaining on suspensions.
 */
@Serializable
data class PlayerLockoutStatus(
    val playerId: String,
    /** Player's name for display. */
    val playerName: String = "",
    /** Jersey number for display. */
    val jerseyNumber: Int = 0,
    /** Team name or abbreviation for display. */
    val teamName: String = "",
    val isLockedOut: Boolean,
    val lockoutReason: String? = null,
    /** Games remaining on the suspension. */
    val gamesRemaining: Int = 0,
    /** Games already served on the suspension. */
    val gamesServed: Int = 0,
    /** Whether an override is active on this player. */
    val isOverrideActive: Boolean = false
)
