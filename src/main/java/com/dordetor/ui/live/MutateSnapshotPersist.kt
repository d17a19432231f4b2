package com.dordetor.ui.live

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState

import kotlinx.coroutines.sync.withLock

internal class MutateSnapshotPersist(
    private val viewModel: LiveGameViewModel,
    private val game: Game,
    private val state: GameState,
    private val sandboxActive: Boolean,
    private val feedbackMessage: String?
) {
    suspend fun run() {
        viewModel.ioPersistMutex.withLock {
            viewModel.games.saveSnapshot(
                game.id,
                game.home.id,
                game.away.id,
                state,
                detectMilestones = true
            )
            if (!viewModel.isTvReceiver) {
                viewModel.lanSync?.broadcastGameState(game, state)
            }
            viewModel.cloud.enqueueGame(game.id)
            viewModel.logs.enqueueGameStats(game.id)
            if (!sandboxActive) {
                viewModel.webhookDispatcher?.dispatch(
                    feedbackMessage ?: "GAME_STATE_UPDATE",
                    game,
                    state
                )
            }
        }
    }
}
