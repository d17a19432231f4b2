package com.dordetor.domain.engine

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GameState

interface GameEngine {
    fun state(): GameState
    /**
     * Undone events stay in the list, so canUndo and canRedo can both be true.
     */
    fun canUndo(): Boolean = state().events.any { !it.undone }
    fun canRedo(): Boolean = state().events.any { it.undone }
    fun undoLast(): Result<Unit>
    fun redoLast(): Result<Unit>

    fun apply(event: Event): Result<Unit>
    fun deleteEvent(eventId: String): Result<Unit>
    fun updateEvent(eventId: String, newPayload: EventPayload): Result<Unit>

    /**
     * Advances the clock by [deltaMs].
     */
    fun tick(deltaMs: Long)
}
