package com.dordetor.ui.home

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Copies each emitted team list into the Home UI state. */
internal class TeamListCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<List<com.dordetor.domain.model.Team>> {
    override suspend fun emit(teamList: List<com.dordetor.domain.model.Team>) {
        // Replaces the whole team list; all other state fields stay as they are.
        viewModel._uiState.update { it.copy(teams = teamList) }
    }
}
