/*
 * Holds up to three optional star picks for one game, plus who chose them and fan vote counts by
 * key; the other members are derived from the three slots.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ThreeStarsOfTheGame(
    val firstStar: StarSelection? = null,
    val secondStar: StarSelection? = null,
    val thirdStar: StarSelection? = null,
    val selectedBy: String = "Scorekeeper",
    val fanVoteTallies: Map<String, Int> = emptyMap()
) {
    val isSelected: Boolean
        get() = firstStar != null || secondStar != null || thirdStar != null

    fun list(): List<StarSelection> = listOfNotNull(firstStar, secondStar, thirdStar)

    fun starRankForPlayer(playerId: String): Int? {
        // Slots are checked from first to third, so a player placed in two slots gets the lower
        // number. An empty slot gives null, which never equals the non-null id.
        return when (playerId) {
            firstStar?.playerId -> 1
            secondStar?.playerId -> 2
            thirdStar?.playerId -> 3
            else -> null
        }
    }
}
