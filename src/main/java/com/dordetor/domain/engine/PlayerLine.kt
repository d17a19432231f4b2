/*
 * One player's stat counters, each defaulting to zero, with points derived from two of them.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.Player

data class PlayerLine(
    val player: Player,
    val goals: Int = 0,
    val assists: Int = 0,
    val pim: Int = 0,
    val plusMinus: Int = 0,
    val sog: Int = 0,
    val faceoffWins: Int = 0,
    val faceoffsTaken: Int = 0,
) {
    /**
     * Recomputed on each read: 2 goals and 1 assist give 3.
     */
    val points: Int get() = goals + assists
}
