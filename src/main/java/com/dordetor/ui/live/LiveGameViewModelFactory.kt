/*
 * Supplies the live-game screen's view model with a game id, a TV-receiver flag and a fixed set of
 * data, sync and clock services captured once at construction. The framework calls create, which
 * forwards all of them to a new LiveGameViewModel.
 */
package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore

/**
 * The three nullable services are passed through unchanged, so any null handling rests with
 * LiveGameViewModel.
 */
class LiveGameViewModelFactory(
    private val gameId: String,
    private val games: GameRepository,
    private val logs: LogUploader,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    private val webhookDispatcher: ScoreWebhookDispatcher?,
    private val lanSync: LanScoreboardSync?,
    private val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val clockCoordinator: LiveClockCoordinator?
) : ViewModelProvider.Factory {
    /**
     * The suppression is needed because T is erased at runtime, so the cast to T cannot be checked
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The modelClass argument is never consulted; every call builds a fresh LiveGameViewModel
        // from the same stored arguments.
        return LiveGameViewModel(
            gameId = gameId,
            games = games,
            logs = logs,
            cloud = cloud,
            settings = settings,
            webhookDispatcher = webhookDispatcher,
            lanSync = lanSync,
            isTvReceiver = isTvReceiver,
            dispatchers = dispatchers,
            clockCoordinator = clockCoordinator
        ) as T
    }
}
