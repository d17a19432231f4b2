package com.dordetor.data.local

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState

/**
 * A [Game] together with its [GameState].
 */
data class PersistedGame(
    val game: Game,
    val state: GameState,
)
