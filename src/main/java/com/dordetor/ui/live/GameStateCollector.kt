package com.dordetor.ui.live

import com.dordetor.domain.model.GameState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class GameStateCollector(
    private val viewModel: LiveGameViewModel,
    private val previousClockRemaining: Ref.ObjectRef<Long?>
) : FlowCollector<GameState> {
    override suspend fun emit(activeState: GameState) {
        viewModel.mutex.withLock {
            val current = viewModel.engine ?: return@withLock
            if (current.state() === activeState) return@withLock
            val pending = previousClockRemaining.element
            // Buzz once when the clock runs out.
            if (pending != null && pending > 0 && activeState.clockRemainingMs <= 0 &&
                viewModel._uiState.value.soundEffectsEnabled
            ) {
                viewModel.arenaSounds.playPeriodBuzzer()
            }
            previousClockRemaining.element = activeState.clockRemainingMs
            viewModel.publishLocked()
        }
    }
}
