package com.dordetor.domain.engine

/** Advances the engine's clock by a tick delta. */
class ClockTicker(private val engine: GameEngine) {
    /**
     * Forwards deltaMs to the engine unchanged, without clamping.
     */
    fun advance(deltaMs: Long) {
        engine.tick(deltaMs)
    }
}
