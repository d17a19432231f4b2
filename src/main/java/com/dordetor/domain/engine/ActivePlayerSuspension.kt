/*
 * Tracks how many games of a suspension have been served. Only gamesServed changes, and both
 * derived values are recomputed on every read.
 */
package com.dordetor.domain.engine

/**
 * A player suspension counted in games.
 */
internal class ActivePlayerSuspension(
    val reason: String,
    val gamesTotal: Int,
    var gamesServed: Int = 0,
) {
    /**
     * Clamped at zero, so 5 games served of 3 gives 0, not -2.
     */
    val gamesRemaining: Int
        get() = (gamesTotal - gamesServed).coerceAtLeast(0)

    /**
     * A suspension with a gamesTotal of 0 counts as served at once.
     */
    val isServed: Boolean
        get() = gamesServed >= gamesTotal
}
