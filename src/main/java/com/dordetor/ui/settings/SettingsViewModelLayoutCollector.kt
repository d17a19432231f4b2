/*
 * Copies each emitted live layout preferences value into the settings view model's UI state,
 * replacing the previous liveLayout value.
 */
package com.dordetor.ui.settings

import com.dordetor.data.remote.LiveLayoutPreferences

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SettingsViewModelLayoutCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<LiveLayoutPreferences> {
    override suspend fun emit(layout: LiveLayoutPreferences) {
        viewModel._uiState.update { it.copy(liveLayout = layout) }
    }
}
