package com.dordetor.ui.live

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.sync.withLock

internal class SnapshotPersistBroadcast(
    private val viewModel: LiveGameViewModel,
    private val snapshotToPersist: Ref.ObjectRef<Pair<Game, GameState>?>,
    private val snapshotToBroadcastLan: Ref.ObjectRef<Pair<Game, GameState>?>
) {
    suspend fun run() {
        viewModel.ioPersistMutex.withLock {
            snapshotToPersist.element?.let { (pg, ps) ->
                viewModel.games.saveSnapshot(pg.id, pg.home.id, pg.away.id, ps, detectMilestones = false)
            }
            snapshotToBroadcastLan.element?.let { (pg, ps) ->
                viewModel.lanSync?.broadcastGameState(pg, ps)
            }
        }
    }
}
