/*
 * The single call through which game state reaches a scoreboard implementation.
 */
package com.dordetor.domain.board

import com.dordetor.domain.model.GameState

/**
 * Port for pushing live game state to a scoreboard.
 */
interface ScoreboardDriver {
    fun push(state: GameState)
}
