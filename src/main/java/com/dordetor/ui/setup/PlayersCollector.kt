/*
 * Keeps the roster in UI state in step with the players flow. It fills an empty jersey number
 * field with the next available number and flags a typed number that another player already has.
 */
package com.dordetor.ui.setup

import com.dordetor.domain.model.Player
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlayersCollector(private val model: RosterViewModel) : FlowCollector<List<Player>> {
    override suspend fun emit(value: List<Player>) {
        model._uiState.update { state ->
            val typedNumber = state.number.toIntOrNull()
            // A non-numeric entry gives null here, so no duplicate error is shown.
            val conflict = typedNumber?.let { n -> value.firstOrNull { it.number == n } }
            val nextNumber = if (state.number.isBlank()) {
                model.calculateNextAvailableNumber(players = value)
            } else {
                state.number
            }
            state.copy(
                players = value,
                number = nextNumber,
                duplicateNumberError = conflict?.let { "Jersey #$typedNumber is already assigned to ${it.name}" },
            )
        }
    }

}
