package com.dordetor.data.local

import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Team
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

/** Teams and rosters stored through the team and player DAOs. */
class TeamRepository(private val teamDao: TeamDao, private val playerDao: PlayerDao) {

    fun observeTeams(): Flow<List<Team>> =
        teamDao.observeTeams().map { list -> list.map { it.toModel() } }

    suspend fun getAll(): List<Team> = teamDao.getAll().map { it.toModel() }

    fun observeRoster(teamId: String): Flow<List<Player>> =
        playerDao.observeRoster(teamId).map { list -> list.map { it.toModel() } }

    suspend fun getTeam(id: String): Team? = teamDao.getTeam(id)?.toModel()

    suspend fun roster(teamId: String): List<Player> =
        playerDao.roster(teamId).map { it.toModel() }

    /** Get all players grouped by team ID, each group sorted by number */
    suspend fun getAllPlayersGroupedByTeam(): Map<String, List<Player>> =
        playerDao.getAll()
            .map { it.toModel() }
            .groupBy { it.teamId }
            .mapValues { (_, players) -> players.sortedBy { it.number } }

    suspend fun upsert(team: Team) = teamDao.upsert(team.toEntity())

    /**
     * Without existing, every call creates a new team with a random UUID, so calling it twice with
     * the same name makes two teams.
     */
    suspend fun saveTeam(
        name: String,
        logoUrl: String? = null,
        email: String? = null,
        leagueId: String? = null,
        primaryColorHex: String? = null,
        secondaryColorHex: String? = null,
        existing: Team? = null,
    ): Team {
        // With an existing team, a null argument keeps the stored value, so this call cannot clear
        // a field. The id is kept and abbreviation is rebuilt from the name, e.g. "Hawks" becomes
        // "HAW", and a two-letter name gives two letters.
        val team =
            existing?.copy(
                name = name,
                abbreviation = name.take(3).uppercase(),
                logoUrl = logoUrl ?: existing.logoUrl,
                email = email ?: existing.email,
                leagueId = leagueId ?: existing.leagueId,
                primaryColorHex = primaryColorHex ?: existing.primaryColorHex,
                secondaryColorHex = secondaryColorHex ?: existing.secondaryColorHex,
            )
                ?: Team(
                    id = UUID.randomUUID().toString(),
                    name = name,
                    logoUrl = logoUrl,
                    email = email,
                    leagueId = leagueId,
                    primaryColorHex = primaryColorHex,
                    secondaryColorHex = secondaryColorHex,
                )
        // Returns the saved team so callers learn the generated id.
        teamDao.upsert(team.toEntity())
        return team
    }

    suspend fun deleteTeam(id: String) = teamDao.delete(id)

    suspend fun savePlayer(player: Player) = playerDao.upsert(player.toEntity())

    suspend fun deletePlayer(id: String) = playerDao.delete(id)
}
