package com.dordetor.data.local

import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Team

object DevScheduleSeeder {

    // Reuses a team matched by trimmed, case-insensitive name; a match without a league or
    // primary colour is saved again with the given league and colours.
    private suspend fun findOrCreateTeam(
        teams: TeamRepository,
        existing: List<Team>,
        name: String,
        abbreviation: String,
        leagueId: String,
        pColor: String,
        sColor: String
    ): Team {
        val match = existing.find { it.name.trim().equals(name.trim(), ignoreCase = true) }
        return if (match != null) {
            if (match.leagueId.isNullOrBlank() || match.primaryColorHex.isNullOrBlank()) {
                // Stored name, logo and email are kept; generated values fill only a missing logo
                // or email.
                teams.saveTeam(match.name, match.logoUrl ?: "https://api.dicebear.com/7.x/identicon/svg?seed=${name.replace(" ", "")}", match.email ?: "${name.lowercase().replace(" ", "")}@score.local", leagueId, pColor, sColor, match)
            } else {
                match
            }
        } else {
            teams.saveTeam(name, "https://api.dicebear.com/7.x/identicon/svg?seed=${name.replace(" ", "")}", "${name.lowercase().replace(" ", "")}@score.local", leagueId, pColor, sColor)
        }
    }

    /**
     * Players are saved only into an empty roster, so reruns never duplicate them; a partial
     * roster stays as is.
     */
    private suspend fun seedRosterIfEmpty(teams: TeamRepository, team: Team, players: List<Player>) {
        val roster = teams.roster(team.id)
        if (roster.isEmpty()) {
            players.forEach { teams.savePlayer(it) }
        }
    }
}
