package com.dordetor.data.remote

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import kotlinx.serialization.Serializable

/** One UDP message of the LAN scoreboard sync: TV_HELLO carries nothing, GAME_STATE a game and its state. */
@Serializable
data class LanScoreboardEnvelope(
    val type: String,
    val sentAtMs: Long,
    val game: Game? = null,
    val state: GameState? = null,
)
