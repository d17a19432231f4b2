package com.dordetor.ui.home

import com.dordetor.data.local.GameEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Collects the stored game list: loads the recent games and the FINAL count,
 * then puts the recent games in front of the live games (one per matchup).
 */
internal class RecentGamesCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<List<GameEntity>> {
    override suspend fun emit(list: List<GameEntity>) {
        // Loading and counting run on the io dispatcher, off the main thread.
        val (recent, finalCount) = withContext(viewModel.dispatchers.io) {
            LoadRecentGames(list, viewModel)()
        }
        // update may run this lambda more than once if the state changes meanwhile.
        viewModel._uiState.update { s ->
            val recentDtos = recent.map { viewModel.persistedToLiveGameDto(it) }
            // Recent games come first, and distinctBy keeps the first item per matchup, so a
            // stored game replaces a live entry for the same matchup.
            val merged = (recentDtos + s.liveGames)
                .distinctBy { it.matchup }
            s.copy(
                recentGames = recent,
                liveGames = merged,
                totalGamesPlayed = finalCount,
            )
        }
    }
}
