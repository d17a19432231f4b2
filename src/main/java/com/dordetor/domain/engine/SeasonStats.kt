/*
 * Builds season skater and goalie tables from games paired with their states. Only games whose
 * status is IN_REVIEW or FINAL are kept. Each kept game is rendered to a score sheet by
 * StatsProjector, and every skater and goalie line of both teams is added into a running total
 * keyed by player id. The totals are then sorted into a SeasonTables.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus

/**
 * Aggregates over the season — every number here is a sum over the box scores
 * of the games that are in review or final.
 */
object SeasonStats {

    /**
     * An empty list, or one with no counted games, yields two empty tables.
     */
    fun from(games: List<Pair<Game, GameState>>): SeasonTables {
        val counted =
            games.filter { (_, s) -> s.status == GameStatus.IN_REVIEW || s.status == GameStatus.FINAL }
        val skaters = mutableMapOf<String, SkaterSeason>()
        val goalies = mutableMapOf<String, GoalieSeason>()

        for ((game, state) in counted) {
            val sheet = StatsProjector.sheet(game, state)
            for (line in sheet.box.home.lines + sheet.box.away.lines) {
                // A player's first line seeds the row with id, team, name and number, and later
                // games only add counts. For example, 2 goals in one game and 1 in another gives
                // goals 3 and gamesPlayed 2.
                val cur = skaters[line.player.id]
                    ?: SkaterSeason(line.player.id, line.player.teamId, line.player.name, line.player.number)
                skaters[line.player.id] = cur.copy(
                    gamesPlayed = cur.gamesPlayed + 1,
                    goals = cur.goals + line.goals,
                    assists = cur.assists + line.assists,
                    pim = cur.pim + line.pim,
                    plusMinus = cur.plusMinus + line.plusMinus,
                    sog = cur.sog + line.sog,
                    faceoffWins = cur.faceoffWins + line.faceoffWins,
                    faceoffsTaken = cur.faceoffsTaken + line.faceoffsTaken,
                )
            }
            // Goalie lines go to a separate map, so a player listed as both skater and goalie gets
            // a row in each table.
            for (line in sheet.box.home.goalies + sheet.box.away.goalies) {
                val cur = goalies[line.player.id]
                    ?: GoalieSeason(line.player.id, line.player.teamId, line.player.name, line.player.number)
                goalies[line.player.id] = cur.copy(
                    gamesPlayed = cur.gamesPlayed + 1,
                    shotsAgainst = cur.shotsAgainst + line.shotsAgainst,
                    saves = cur.saves + line.saves,
                    goalsAgainst = cur.goalsAgainst + line.goalsAgainst,
                    toiMs = cur.toiMs + line.toiMs,
                    pim = cur.pim + line.pim,
                )
            }
        }
        // Goalies with no save percentage sort as -1.0, which places them after every goalie with
        // a non-negative one.
        return SeasonTables(
            skaters = skaters.values.sortedWith(
                compareByDescending<SkaterSeason> { it.points }
                    .thenByDescending { it.goals }
                    .thenBy { it.playerName },
            ),
            goalies = goalies.values.sortedWith(
                compareByDescending<GoalieSeason> { it.savePct ?: -1.0 }
                    .thenBy { it.gaa }
                    .thenByDescending { it.shotsAgainst }
                    .thenBy { it.playerName },
            ),
        )
    }
}
