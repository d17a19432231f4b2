package com.dordetor.domain.model

/** A player's answer to a game's RSVP. */
data class GameRsvp(
    val gameId: String,
    val playerId: String,
    val status: PlayerRsvpStatus,
    val note: String?,
    val updatedAtEpochMs: Long,
)
