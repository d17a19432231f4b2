/*
 * Adds a batch of parsed roster entries to the team. Each entry gets a jersey number not already
 * in use, and is marked starting goalie only if the roster has none yet. Each player is saved to
 * the repository and pushed to cloud sync when it is present, and the total is then reported as UI
 * status.
 */
package com.dordetor.ui.setup

import com.dordetor.domain.engine.ParsedRosterPlayer
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import kotlinx.coroutines.flow.update

internal class BulkAddPlayers(
    private val state: RosterUiState,
    private val parsedPlayers: List<ParsedRosterPlayer>,
    private val model: RosterViewModel,
) {
    suspend fun addAll() {
        var count = 0
        // Holds the existing numbers plus those assigned in this batch, so parsed entries that
        // share a number are also moved up: with 7 and 8 taken, a parsed 7 becomes 9.
        val usedNumbers = state.players.map { it.number }.toMutableSet()
        var hasGoalieThisStrip = state.players.any { it.position == Position.G && it.isStartingGoalie }

        for (p in parsedPlayers) {
            // Move up to the next jersey number not yet taken.
            var num = p.number
            while (usedNumbers.contains(num)) {
                num++
            }
            usedNumbers.add(num)

            // Only the first goalie in the batch is flagged, and none is flagged if the roster
            // already had a starting goalie.
            val isStartingGoalie = p.position == Position.G && !hasGoalieThisStrip
            if (isStartingGoalie) hasGoalieThisStrip = true

            // Blank or whitespace-only email and phone become null. The id lowercases the name and
            // turns whitespace runs into underscores.
            val player = Player(
                id = "${model.teamId}-p-$num-${p.name.replace("\\s+".toRegex(), "_").lowercase()}",
                teamId = model.teamId,
                number = num,
                name = p.name,
                position = p.position,
                memberId = p.memberId,
                false,
                rosterStatus = PlayerRosterStatus.ACTIVE,
                isStartingGoalie = isStartingGoalie,
                email = p.email?.trim()?.takeIf { e -> e.isNotBlank() },
                phone = p.phone?.trim()?.takeIf { ph -> ph.isNotBlank() },
            )
            model.teams.savePlayer(player)
            model.cloud?.pushPlayer(player = player)
            count++
        }

        model._uiState.update {
            it.copy(status = "Added $count players to roster.")
        }
    }

}
