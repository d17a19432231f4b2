package com.dordetor.domain.model

/**
 * Generates an initial round‑robin duty schedule.
 *
 * This is a *suggested* lineup based on game order.
 */
object DutyRotationGenerator {

    /**
     * Generate an initial duty schedule for a single team.
     *
     * @param teamId The team receiving these assignments
     * @param teamName Display name of the team
     * @param players The roster available for duty assignment
     * @param games Ordered list of (gameId, opponentName) pairs
     * @param dutyTypes Duty types to assign in each round. Defaults to Beer + Locker Room
     *
     * @return Flat list of draft [LockerRoomDuty] objects
     */
    fun generateInitialSchedule(
        teamId: String,
        teamName: String,
        players: List<Player>,
        games: List<Pair<String, String>>,
        dutyTypes: List<LockerRoomDutyType> = listOf(
            LockerRoomDutyType.BEER_REFRESHMENTS,
            LockerRoomDutyType.LOCKER_ROOM_CLEANUP
        )
    ): List<LockerRoomDuty> {
        // Returning early also keeps the modulo below from dividing by zero when the roster is
        // empty.
        if (players.isEmpty() || games.isEmpty()) return emptyList()

        val duties = mutableListOf<LockerRoomDuty>()
        // The counter is shared across games, so the rotation continues into the next game. With 3
        // players and 2 duty types, game 0 gets p0 and p1, and game 1 gets p2 and p0.
        var playerIndex = 0

        // Ids come from the game's position and the duty type name, not from gameId. Repeated duty
        // types within one game therefore share an id.
        games.forEachIndexed { gameIndex, (gameId, opponentName) ->
            dutyTypes.forEach { dutyType ->
                val player = players[playerIndex % players.size]
                playerIndex++
                duties.add(
                    LockerRoomDuty(
                        id = "duty_${teamId}_g${gameIndex}_${dutyType.name}",
                        teamId = teamId,
                        teamName = teamName,
                        gameId = gameId,
                        gameTitle = opponentName,
                        gameDateText = "",
                        dutyType = dutyType,
                        assignedPlayerId = player.id,
                        assignedPlayerName = player.name,
                        assignedPlayerNumber = player.number,
                        isCompleted = false
                    )
                )
            }
        }

        return duties
    }
}
