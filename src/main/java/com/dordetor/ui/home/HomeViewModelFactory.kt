/*
 * Supplies HomeViewModel instances to the ViewModel provider from the five dependencies it holds.
 */
package com.dordetor.ui.home

import androidx.lifecycle.ViewModelProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore

/** Builds a [HomeViewModel] from its dependencies. */
@Suppress("UNCHECKED_CAST")
class HomeViewModelFactory(
    private val games: GameRepository,
    private val teams: TeamRepository,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    private val dispatchers: DispatcherProvider,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never read: each call creates a fresh HomeViewModel and casts it to T, which
     * is what the class-level UNCHECKED_CAST suppression covers.
     */
    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
        HomeViewModel(games, teams, cloud, settings, dispatchers) as T
}
