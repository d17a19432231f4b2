/*
 * On each teams emission, collects the rosters of every team except this one and stores them as
 * otherPlayers in UI state.
 */
package com.dordetor.ui.setup

import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Team
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TeamsCollector(private val model: RosterViewModel) : FlowCollector<List<Team>> {
    override suspend fun emit(value: List<Team>) {
        val allOtherPlayers = mutableListOf<Player>()
        for (team in value.filter { it.id != model.teamId }) {
            // Rosters are fetched one team at a time, all before the state update.
            allOtherPlayers.addAll(model.teams.roster(team.id))
        }
        model._uiState.update { it.copy(otherPlayers = allOtherPlayers) }
    }

}
