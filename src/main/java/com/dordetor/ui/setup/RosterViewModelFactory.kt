/*
 * Builds the roster view model for one team from the repository, cloud API, settings, optional
 * cloud sync and dispatchers passed in.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore

class RosterViewModelFactory(
    private val teamId: String,
    private val teams: TeamRepository,
    private val api: CloudApi,
    private val settings: SettingsStore,
    private val cloud: CloudSync?,
    private val dispatchers: DispatcherProvider,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because a RosterViewModel is returned whatever class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RosterViewModel(teamId, teams, api, settings, cloud, dispatchers) as T
}
