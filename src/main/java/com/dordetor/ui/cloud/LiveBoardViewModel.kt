/*
 * Holds one live-board UI state fed by two coroutines in viewModelScope: one mirrors sign-in
 * fields from settings, the other refreshes the games list in a loop. Each writes through update
 * with copy, so neither overwrites the other's fields.
 */
package com.dordetor.ui.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Polls live games every 5 seconds; polling stops when the view model is cleared. */
class LiveBoardViewModel(
    private val cloud: CloudSync,
    private val settings: SettingsStore,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LiveBoardUiState())
    val uiState: StateFlow<LiveBoardUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs for as long as the scope lives, and each emission replaces only the three
            // account fields.
            settings.settings.collect { s ->
                _uiState.update {
                    it.copy(
                        signedIn = s.signedIn,
                        displayName = s.displayName,
                        teamId = s.teamId,
                    )
                }
            }
        }
        viewModelScope.launch {
            while (isActive) {
                // An exception from liveGames ends this loop, and nothing here restarts it.
                _uiState.update { it.copy(games = cloud.liveGames()) }
                // The wait starts after the fetch returns, so each cycle takes the fetch time plus
                // 5 seconds.
                delay(5_000)
            }
        }
    }

    companion object {
        fun factory(cloud: CloudSync, settings: SettingsStore): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // modelClass is not checked, so every request gets this view model.
                    return LiveBoardViewModel(cloud, settings) as T
                }
            }
    }
}
