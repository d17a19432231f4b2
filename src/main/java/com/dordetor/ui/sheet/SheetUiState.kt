/*
 * Holds what the sheet screen reads as one immutable value: the game, its state and score sheet,
 * season results, officials, staff, notes, signature text and an error message.
 */
package com.dordetor.ui.sheet

import androidx.compose.runtime.Stable
import com.dordetor.domain.engine.ScoreSheet
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import kotlin.Pair

/**
 * Every field has a default, so SheetUiState() is a valid empty state. Equality compares all
 * fields, and seasonGames pairs each Game with its GameState.
 */
@Stable
data class SheetUiState(
    val game: Game? = null,
    val state: GameState? = null,
    val sheet: ScoreSheet? = null,
    val seasonGames: List<Pair<Game, GameState>> = emptyList(),
    val referee: String = "",
    val linesman1: String = "",
    val linesman2: String = "",
    val scorekeeper: String = "",
    val homeCoach: String = "",
    val homeAssistant: String = "",
    val homeTrainer: String = "",
    val awayCoach: String = "",
    val awayAssistant: String = "",
    val awayTrainer: String = "",
    val notes: String = "",
    val homeSign: String = "",
    val awaySign: String = "",
    val refereeSign: String = "",
    val error: String? = null,
)
