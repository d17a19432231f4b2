/*
 * Turns finished games into compact league records and ranks teams from them. gameFrom reduces a
 * GameState to a LeagueGame. table folds every game into two per-team StandingRow accumulators
 * through result, then resolveTies orders the rows by points and passes each equal-points group to
 * breakTiesForGroup, which applies the configured tie-breakers and annotates the group leader.
 * multiDivisionTable runs table separately for each division key, and nothing is kept between
 * calls.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.TeamSide
import java.util.Locale
import kotlin.math.abs

/**
 * League standings math. Pure — each game carries only its final scores, the extra-time flag,
 * and penalty minutes.
 */
object LeagueStandings {

    /**
     * Build a [LeagueGame] from a game that is in review or final, or `null` when the game hasn't
     * reached review yet.
     */
    fun gameFrom(
        gameId: String,
        homeId: String,
        homeName: String,
        awayId: String,
        awayName: String,
        state: GameState,
        division: String? = null,
    ): LeagueGame? {
        // Only games in review or final count; live or scheduled games yield null.
        if (state.status != GameStatus.IN_REVIEW && state.status != GameStatus.FINAL) return null
        // Undone events are dropped before penalty minutes are summed, and events whose payload is
        // not a Penalty are ignored.
        val penalties = state.events.filterNot { it.undone }.mapNotNull { it.payload as? EventPayload.Penalty }
        // Each penalty contributes its duration in whole minutes, truncated and never below 2, so
        // 90_000 ms counts as 2 and 300_000 ms as 5. A game is extra-time if it ended in overtime
        // or shootout phase or has a shootout winner.
        return LeagueGame(
            gameId = gameId,
            homeId = homeId,
            homeName = homeName,
            awayId = awayId,
            awayName = awayName,
            homeScore = state.displayHomeScore,
            awayScore = state.displayAwayScore,
            extraTime = state.phase == GamePhase.OVERTIME ||
                state.phase == GamePhase.SHOOTOUT ||
                state.shootoutWinner != null,
            homePim = penalties.filter { it.team == TeamSide.HOME }
                .sumOf { (it.durationMs / 60_000L).toInt().coerceAtLeast(2) },
            awayPim = penalties.filter { it.team == TeamSide.AWAY }
                .sumOf { (it.durationMs / 60_000L).toInt().coerceAtLeast(2) },
            division = division,
        )
    }

    /** One side's result of [game] (see [TeamResult]). */
    fun result(game: LeagueGame, side: TeamSide): TeamResult {
        // Scores are read from the requested side's perspective, so the same game yields mirrored
        // results for home and away.
        val scored = if (side == TeamSide.HOME) game.homeScore else game.awayScore
        val against = if (side == TeamSide.HOME) game.awayScore else game.homeScore
        return when {
            // Equal scores are a TIE even when extraTime is set.
            scored == against -> TeamResult.TIE
            // For example, home 3 and away 2 with extraTime gives home OT_WIN and away OT_LOSS;
            // without extraTime it gives WIN and LOSS.
            scored > against -> if (game.extraTime) TeamResult.OT_WIN else TeamResult.WIN
            else -> if (game.extraTime) TeamResult.OT_LOSS else TeamResult.LOSS
        }
    }

    /** The standings table for [games] under [config], best first. */
    fun table(games: List<LeagueGame>, config: StandingsConfig = StandingsConfig()): List<StandingRow> {
        // Rows are keyed by team id, and the first-seen name is kept because copy never changes
        // teamName.
        val rows = mutableMapOf<String, StandingRow>()

        fun bump(
            id: String,
            name: String,
            result: TeamResult,
            gf: Int,
            ga: Int,
            pim: Int,
            division: String?,
        ) {
            // A team's first game creates a zeroed row that takes its name and division from that
            // game.
            val current = rows[id] ?: StandingRow(
                teamId = id,
                teamName = name,
                gamesPlayed = 0,
                wins = 0,
                otWins = 0,
                ties = 0,
                otLosses = 0,
                losses = 0,
                goalsFor = 0,
                goalsAgainst = 0,
                pim = 0,
                cappedGoalDiff = 0,
                division = division,
                pointsSystem = config.pointsSystem,
                tieBreakerNote = null,
            )
            // The cap feeds coerceIn as both bounds, so it must not be negative or coerceIn
            // throws.
            val cap = config.maxGoalDiffCap
            // Clamp THIS game's contribution to ±cap, then accumulate.
            val cappedDiff = (gf - ga).coerceIn(-cap, cap)
            // Division keeps the first non-null value seen, and pointsSystem is always overwritten
            // from config.
            rows[id] = current.copy(
                gamesPlayed = current.gamesPlayed + 1,
                wins = current.wins + if (result == TeamResult.WIN) 1 else 0,
                otWins = current.otWins + if (result == TeamResult.OT_WIN) 1 else 0,
                ties = current.ties + if (result == TeamResult.TIE) 1 else 0,
                otLosses = current.otLosses + if (result == TeamResult.OT_LOSS) 1 else 0,
                losses = current.losses + if (result == TeamResult.LOSS) 1 else 0,
                goalsFor = current.goalsFor + gf,
                goalsAgainst = current.goalsAgainst + ga,
                pim = current.pim + pim,
                cappedGoalDiff = current.cappedGoalDiff + cappedDiff,
                division = current.division ?: division,
                pointsSystem = config.pointsSystem,
            )
        }

        // Each game updates both teams, so gamesPlayed rises by one per side per game.
        for (game in games) {
            bump(game.homeId, game.homeName, result(game, TeamSide.HOME), game.homeScore, game.awayScore, game.homePim, game.division)
            bump(game.awayId, game.awayName, result(game, TeamSide.AWAY), game.awayScore, game.homeScore, game.awayPim, game.division)
        }

        // Rows reach tie resolution in first-appearance order, which has no effect on ranking.
        return resolveTies(rows.values.toList(), games, config)
    }

    /** Group games by division and compute a table for each division. */
    fun multiDivisionTable(
        games: List<LeagueGame>,
        config: StandingsConfig = StandingsConfig(),
    ): Map<String, List<StandingRow>> {
        // A null or blank division groups under "General", and each division's tie-breaking sees
        // only that division's games.
        return games.groupBy { it.division?.takeIf { d -> d.isNotBlank() } ?: "General" }
            .mapValues { (_, divGames) -> table(divGames, config) }
    }

    private fun resolveTies(
        rows: List<StandingRow>,
        games: List<LeagueGame>,
        config: StandingsConfig,
    ): List<StandingRow> {
        // An empty list or a single row needs no ordering and is returned unchanged.
        if (rows.size <= 1) return rows

        // Group teams by points (descending)
        val pointGroups = rows.groupBy { it.points }.toSortedMap(compareByDescending { it })
        val finalOrdered = mutableListOf<StandingRow>()

        for ((_, tiedGroup) in pointGroups) {
            // A team alone on its point total skips tie-breaking and therefore never gets a note.
            if (tiedGroup.size == 1) {
                finalOrdered.addAll(tiedGroup)
                continue
            }

            // Resolve ties using configured tie breaks
            val resolvedGroup = breakTiesForGroup(tiedGroup, games, config)
            finalOrdered.addAll(resolvedGroup)
        }

        return finalOrdered
    }

    private fun breakTiesForGroup(
        tiedGroup: List<StandingRow>,
        allGames: List<LeagueGame>,
        config: StandingsConfig,
    ): List<StandingRow> {
        // Head-to-head counts only games where both teams are in this tied group, so results
        // against outside teams are ignored.
        val tiedTeamIds = tiedGroup.map { it.teamId }.toSet()

        // Filter games where both teams are in this tied group
        val h2hGames = allGames.filter { it.homeId in tiedTeamIds && it.awayId in tiedTeamIds }

        // Calculate head-to-head points for the tied group
        val h2hPoints = mutableMapOf<String, Int>()
        // Every member starts at zero, so a team with no head-to-head games still compares as 0
        // rather than missing.
        tiedTeamIds.forEach { id -> h2hPoints[id] = 0 }

        for (g in h2hGames) {
            val homeRes = result(g, TeamSide.HOME)
            val awayRes = result(g, TeamSide.AWAY)

            // For example, under THREE_POINT_REGULATION a regulation win earns 3, an overtime win
            // 2, and an overtime loss or tie 1.
            val homePts = when (config.pointsSystem) {
                PointsSystem.TWO_POINT_STANDARD -> when (homeRes) {
                    TeamResult.WIN, TeamResult.OT_WIN -> 2
                    TeamResult.TIE, TeamResult.OT_LOSS -> 1
                    TeamResult.LOSS -> 0
                }
                PointsSystem.THREE_POINT_REGULATION -> when (homeRes) {
                    TeamResult.WIN -> 3
                    TeamResult.OT_WIN -> 2
                    TeamResult.TIE, TeamResult.OT_LOSS -> 1
                    TeamResult.LOSS -> 0
                }
            }
            val awayPts = when (config.pointsSystem) {
                PointsSystem.TWO_POINT_STANDARD -> when (awayRes) {
                    TeamResult.WIN, TeamResult.OT_WIN -> 2
                    TeamResult.TIE, TeamResult.OT_LOSS -> 1
                    TeamResult.LOSS -> 0
                }
                PointsSystem.THREE_POINT_REGULATION -> when (awayRes) {
                    TeamResult.WIN -> 3
                    TeamResult.OT_WIN -> 2
                    TeamResult.TIE, TeamResult.OT_LOSS -> 1
                    TeamResult.LOSS -> 0
                }
            }

            // Points accumulate per team across all head-to-head games, so a three-team group can
            // produce totals like 4, 2 and 0.
            h2hPoints[g.homeId] = (h2hPoints[g.homeId] ?: 0) + homePts
            h2hPoints[g.awayId] = (h2hPoints[g.awayId] ?: 0) + awayPts
        }

        // Determine if h2hPoints are completely tied (if they are, H2H is skipped/inconclusive)
        val hasValidH2H = h2hGames.isNotEmpty() && h2hPoints.values.distinct().size > 1

        // Resolve tie by sorting tied group with configured rules
        val sorted = tiedGroup.sortedWith { a, b ->
            for (rule in config.tieBreakers) {
                // The rules are tried in config.tieBreakers order, and the first non-zero
                // comparison decides the pair.
                val compare = when (rule) {
                    // Within a group every team has equal points, so this rule always returns 0
                    // here.
                    TieBreakerRule.POINTS -> b.points.compareTo(a.points)
                    TieBreakerRule.HEAD_TO_HEAD -> {
                        // When there are no head-to-head games or all members share one
                        // head-to-head total, this rule returns 0 and the next rule decides.
                        if (!hasValidH2H) 0
                        else {
                            val ptsA = h2hPoints[a.teamId] ?: 0
                            val ptsB = h2hPoints[b.teamId] ?: 0
                            ptsB.compareTo(ptsA) // descending
                        }
                    }
                    TieBreakerRule.REGULATION_WINS -> b.regulationWins.compareTo(a.regulationWins)
                    TieBreakerRule.TOTAL_WINS -> b.totalWins.compareTo(a.totalWins)
                    TieBreakerRule.CAPPED_GOAL_DIFF -> b.cappedGoalDiff.compareTo(a.cappedGoalDiff)
                    TieBreakerRule.GOAL_QUOTIENT -> b.goalQuotient.compareTo(a.goalQuotient)
                    // Fewer penalty minutes ranks higher, so the operands are reversed compared
                    // with the other rules.
                    TieBreakerRule.LEAST_PIM -> a.pim.compareTo(b.pim) // fewer is better
                    TieBreakerRule.MOST_GOALS_FOR -> b.goalsFor.compareTo(a.goalsFor)
                    TieBreakerRule.ALPHABETICAL -> a.teamName.compareTo(b.teamName)
                }
                // Returning from the lambda ends rule checking for this pair as soon as one rule
                // separates them.
                if (compare != 0) return@sortedWith compare
            }
            // Uses case-sensitive String ordering, which keeps the sort deterministic unless two
            // teams share a name.
            a.teamName.compareTo(b.teamName) // final fallback alphabetical
        }

        // Note on the group leader which criterion puts it ahead of the runner-up
        return sorted.mapIndexed { index, row ->
            if (index == 0 && sorted.size > 1) {
                // Only the leader is annotated, comparing it against the team directly below it.
                val runnerUp = sorted[1]
                // Criteria are checked in this fixed order, independent of config.tieBreakers, and
                // the first differing one is reported.
                val note = when {
                    // Head-to-head is named only when the leader has strictly more head-to-head
                    // points than the runner-up.
                    hasValidH2H && (h2hPoints[row.teamId] ?: 0) > (h2hPoints[runnerUp.teamId] ?: 0) ->
                        "H2H (${h2hPoints[row.teamId]} pts vs ${h2hPoints[runnerUp.teamId]})"
                    row.regulationWins != runnerUp.regulationWins -> "RW (${row.regulationWins} vs ${runnerUp.regulationWins})"
                    // A plus sign is added only for positive values, so +3 and -2 render naturally
                    // and zero shows as 0.
                    row.cappedGoalDiff != runnerUp.cappedGoalDiff -> "Capped Diff (${if (row.cappedGoalDiff > 0) "+" else ""}${row.cappedGoalDiff})"
                    // The 0.0001 tolerance ignores tiny floating-point differences, and Locale.US
                    // forces a dot separator, e.g. "Quotient (1.250 vs 1.100)".
                    abs(row.goalQuotient - runnerUp.goalQuotient) > 0.0001 -> {
                        val q1 = "%.3f".format(Locale.US, row.goalQuotient)
                        val q2 = "%.3f".format(Locale.US, runnerUp.goalQuotient)
                        "Quotient ($q1 vs $q2)"
                    }
                    // Produces text like "Fair Play (4 vs 10 PIM)".
                    row.pim != runnerUp.pim -> "Fair Play (${row.pim} vs ${runnerUp.pim} PIM)"
                    row.totalWins != runnerUp.totalWins -> "Total Wins (${row.totalWins} vs ${runnerUp.totalWins})"
                    else -> null
                }
                // The note is null when none of the listed criteria differ, for example when only
                // the alphabetical fallback separated the teams.
                row.copy(tieBreakerNote = note)
            } else {
                // Non-leader rows pass through unchanged.
                row
            }
        }
    }
}
