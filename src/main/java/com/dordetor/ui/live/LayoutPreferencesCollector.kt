package com.dordetor.ui.live

import com.dordetor.data.remote.LiveLayoutPreferences

import kotlinx.coroutines.flow.FlowCollector

internal class LayoutPreferencesCollector(
    private val viewModel: LiveGameViewModel
) : FlowCollector<LiveLayoutPreferences> {
    override suspend fun emit(layout: LiveLayoutPreferences) {
        viewModel._uiState.value = viewModel._uiState.value.copy(layoutPreferences = layout)
    }
}
