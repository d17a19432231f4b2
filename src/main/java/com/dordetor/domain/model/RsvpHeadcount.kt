/*
 * Tallies attendance by category from players and saved RSVPs, using roster status where a player
 * has no RSVP; totalIn and hasGoalieConfirmed derive from the stored counts.
 */
package com.dordetor.domain.model

data class RsvpHeadcount(
    val skatersIn: Int,
    val goaliesIn: Int,
    val outCount: Int,
    val injuredCount: Int,
    val suspendedCount: Int
) {
    val totalIn: Int get() = skatersIn + goaliesIn
    val hasGoalieConfirmed: Boolean get() = goaliesIn > 0

    companion object {
        /**
         * Calculates headcount metrics for a set of players combining saved RSVPs with roster defaults.
         */
        fun calculate(players: List<Player>, rsvps: List<GameRsvp>): RsvpHeadcount {
            // Keyed by player id, so if two RSVPs share an id, the later one in the list wins.
            val rsvpMap = rsvps.associateBy { it.playerId }
            var sIn = 0
            var gIn = 0
            var out = 0
            var inj = 0
            var susp = 0

            players.forEach { player ->
                val savedRsvp = rsvpMap[player.id]
                // With no saved RSVP, roster status decides: suspended becomes SUSPENDED, scratch
                // becomes OUT, and anything else counts as IN.
                val status = savedRsvp?.status ?: when (player.rosterStatus) {
                    PlayerRosterStatus.SUSPENDED -> PlayerRsvpStatus.SUSPENDED
                    PlayerRosterStatus.SCRATCH -> PlayerRsvpStatus.OUT
                    else -> PlayerRsvpStatus.IN
                }

                when (status) {
                    PlayerRsvpStatus.IN -> {
                        // Only IN players are split by position; for example, two goalies and ten
                        // skaters IN give totalIn 12 and hasGoalieConfirmed true.
                        if (player.position == Position.G) gIn++ else sIn++
                    }
                    PlayerRsvpStatus.OUT -> out++
                    PlayerRsvpStatus.INJURED -> inj++
                    PlayerRsvpStatus.SUSPENDED -> susp++
                }
            }

            return RsvpHeadcount(
                skatersIn = sIn,
                goaliesIn = gIn,
                outCount = out,
                injuredCount = inj,
                suspendedCount = susp
            )
        }
    }
}
