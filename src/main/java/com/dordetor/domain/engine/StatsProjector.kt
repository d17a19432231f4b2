/*
 * Turns a game's event log into per-player and per-team statistics, a score sheet and a
 * three-stars pick, holding no state between calls. Undone events are dropped first, and teamBox
 * then walks the remaining events once per side, tallying into maps keyed by player id. Lines are
 * then built for every rostered player, so players with no events show zeros. sheet wraps the box
 * with period rows, shootout picks and fields copied from GameState. recommendThreeStars scores
 * every line of a sheet, and buildStarSelection turns the top three into star entries.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.StarSelection
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.ThreeStarsOfTheGame
import com.dordetor.domain.model.pimMinutes

/** Pure projection of a raw [Event] stream into a [BoxScore] — no Android dependencies. */
object StatsProjector {

    /**
     * Empty time-on-ice maps are passed here, so every goalie line from project has toiMs of 0.
     */
    fun project(game: Game, events: List<Event>): BoxScore =
        sheetBox(game, events.filterNot { it.undone }, goalieToiHome = emptyMap(), goalieToiAway = emptyMap())

    fun sheet(game: Game, state: GameState): ScoreSheet {
        // The filtered list feeds the box, the period rows and the shootout list, so an undone
        // event is dropped from all three at once.
        val live = state.events.filterNot { it.undone }
        val box = sheetBox(game, live, state.homeGoalieToiMs, state.awayGoalieToiMs)
        return ScoreSheet(
            box = box,
            periods = periodRows(game, state, live),
            shootout = live.map { it.payload }.filterIsInstance<EventPayload.ShootoutAttempt>()
                .map { ShootoutPick(it.team, it.shooterId, it.goalieId, it.scored) },
            officials = state.officials,
            homeStaff = state.homeStaff,
            awayStaff = state.awayStaff,
            notes = state.notes,
            signatures = state.signatures,
            homeScore = state.displayHomeScore,
            awayScore = state.displayAwayScore,
            threeStars = state.threeStars,
        )
    }

    fun buildStarSelection(
        rank: Int,
        playerId: String,
        game: Game,
        sheet: ScoreSheet,
        fanVotes: Int = 0,
    ): StarSelection? {
        // Both rosters are searched; if an id appears on both, the home player and home side win.
        val homePlayer = game.homeRoster.firstOrNull { it.id == playerId }
        val awayPlayer = game.awayRoster.firstOrNull { it.id == playerId }
        // An id found on neither roster yields null, which leaves that star slot empty.
        val player = homePlayer ?: awayPlayer ?: return null
        val teamSide = if (homePlayer != null) TeamSide.HOME else TeamSide.AWAY
        val teamName = if (teamSide == TeamSide.HOME) game.home.name else game.away.name
        val teamBox = if (teamSide == TeamSide.HOME) sheet.box.home else sheet.box.away
        val statSummary = if (player.position == Position.G) {
            val line = teamBox.goalies.firstOrNull { it.player.id == playerId }
            if (line != null) {
                // The save fraction is truncated to a whole percent, so 0.917 prints as 91%; a
                // null savePct prints no bracket.
                val pct = line.savePct?.let { " (${(it * 100).toInt()}%)" } ?: ""
                // The shutout mark needs at least one shot against, so a goalie who faced no shots
                // gets none.
                val shutout = if (line.goalsAgainst == 0 && line.shotsAgainst > 0) " • SHO" else ""
                "${line.saves}/${line.shotsAgainst} SV$pct$shutout"
            } else "Goalie"
        } else {
            // A non-goalie missing from the box lines falls back to "0G 0A".
            val line = teamBox.lines.firstOrNull { it.player.id == playerId }
            if (line != null) {
                val hat = if (line.goals >= 3) " 🎩" else ""
                val pts = line.points
                "${line.goals}G ${line.assists}A ($pts PTS)$hat"
            } else "0G 0A"
        }
        return StarSelection(
            rank = rank,
            playerId = player.id,
            playerName = player.name,
            playerNumber = player.number,
            teamSide = teamSide,
            teamName = teamName,
            statLineSummary = statSummary,
            fanVotes = fanVotes,
        )
    }

    fun recommendThreeStars(
        game: Game,
        state: GameState,
        sheet: ScoreSheet = sheet(game, state),
        selectedBy: String = "Auto-Selected",
    ): ThreeStarsOfTheGame {
        data class Candidate(val playerId: String, val score: Double)

        val fanVotes = state.threeStars.fanVoteTallies
        // A tied score gives null, so no player gets a win bonus.
        val winningSide = when {
            sheet.homeScore > sheet.awayScore -> TeamSide.HOME
            sheet.awayScore > sheet.homeScore -> TeamSide.AWAY
            else -> null
        }
        val candidates = mutableListOf<Candidate>()
        fun scoreSkater(line: PlayerLine, side: TeamSide) {
            val winBonus = if (winningSide == side) 1.5 else 0.0
            val hatTrickBonus = if (line.goals >= 3) 4.0 else 0.0
            val passMasterBonus = if (line.assists >= 3) 2.5 else 0.0
            // Each fan vote for the player's id adds 1.25; players with no entry get 0.
            val fanBonus = (fanVotes[line.player.id] ?: 0) * 1.25
            // Example: 2 goals, 1 assist, 4 shots on goal, +1 and 2 PIM on the winning side scores
            // 6 + 2 + 1 + 0.5 − 0.3 + 1.5 = 10.7.
            val score = line.goals * 3.0 + line.assists * 2.0 + line.sog * 0.25 +
                line.plusMinus * 0.5 - line.pim * 0.15 + winBonus + hatTrickBonus +
                passMasterBonus + fanBonus
            candidates += Candidate(line.player.id, score)
        }
        fun scoreGoalie(line: GoalieLine, side: TeamSide) {
            val winBonus = if (winningSide == side) 2.5 else 0.0
            val shutoutBonus = if (line.goalsAgainst == 0 && line.shotsAgainst > 0) 6.0 else 0.0
            val fanBonus = (fanVotes[line.player.id] ?: 0) * 1.25
            // Example: 30 saves, 1 goal against and a savePct of 0.968 on the winning side scores
            // 10.5 − 1.2 + 3.872 + 2.5 = 15.672.
            val savePctBonus = (line.savePct ?: 0.0) * 4.0
            val score = line.saves * 0.35 - line.goalsAgainst * 1.2 + savePctBonus +
                winBonus + shutoutBonus + fanBonus
            candidates += Candidate(line.player.id, score)
        }
        sheet.box.home.lines.forEach { scoreSkater(it, TeamSide.HOME) }
        sheet.box.away.lines.forEach { scoreSkater(it, TeamSide.AWAY) }
        sheet.box.home.goalies.forEach { scoreGoalie(it, TeamSide.HOME) }
        sheet.box.away.goalies.forEach { scoreGoalie(it, TeamSide.AWAY) }
        // sortedByDescending is stable, so equal scores keep insertion order: home skaters, away
        // skaters, home goalies, then away goalies. With fewer than three candidates, the later
        // stars stay null.
        val top = candidates.sortedByDescending { it.score }.take(3)
        return ThreeStarsOfTheGame(
            firstStar = top.getOrNull(0)?.let { buildStarSelection(1, it.playerId, game, sheet, fanVotes[it.playerId] ?: 0) },
            secondStar = top.getOrNull(1)?.let { buildStarSelection(2, it.playerId, game, sheet, fanVotes[it.playerId] ?: 0) },
            thirdStar = top.getOrNull(2)?.let { buildStarSelection(3, it.playerId, game, sheet, fanVotes[it.playerId] ?: 0) },
            selectedBy = selectedBy,
            fanVoteTallies = fanVotes,
        )
    }

    private fun sheetBox(
        game: Game,
        events: List<Event>,
        goalieToiHome: Map<String, Long>,
        goalieToiAway: Map<String, Long>,
    ): BoxScore = BoxScore(
        home = teamBox(game.home.id, game.homeRoster, events, TeamSide.HOME, goalieToiHome),
        away = teamBox(game.away.id, game.awayRoster, events, TeamSide.AWAY, goalieToiAway),
    )

    /**
     * Called once per side over the full event list; each event is read relative to side, so one
     * goal credits the scorer in one pass and the opposing goalie in the other.
     */
    private fun teamBox(
        teamId: String,
        roster: List<Player>,
        events: List<Event>,
        side: TeamSide,
        toi: Map<String, Long>,
    ): TeamBox {
        val goals = mutableMapOf<String, Int>()
        val assists = mutableMapOf<String, Int>()
        val pim = mutableMapOf<String, Int>()
        val plusMinus = mutableMapOf<String, Int>()
        val sog = mutableMapOf<String, Int>()
        val foWins = mutableMapOf<String, Int>()
        val foTaken = mutableMapOf<String, Int>()
        val shotsAgainst = mutableMapOf<String, Int>()
        val goalsAgainst = mutableMapOf<String, Int>()
        var benchPim = 0

        // A null id is ignored, so an unassisted goal or a missing goalie id adds nothing.
        fun bump(map: MutableMap<String, Int>, id: String?, by: Int = 1) {
            if (id == null) return
            map[id] = (map[id] ?: 0) + by
        }

        for (ev in events) {
            when (val p = ev.payload) {
                is EventPayload.Goal -> {
                    if (p.team == side) {
                        bump(goals, p.scorerId)
                        bump(assists, p.primaryAssistId)
                        bump(assists, p.secondaryAssistId)
                        bump(sog, p.scorerId) // a goal is a shot on goal
                    } else {
                        // The goalie a goal was scored against is charged with both a shot and a
                        // goal, so goalsAgainst never exceeds shotsAgainst from this loop.
                        bump(shotsAgainst, p.againstGoalieId)
                        bump(goalsAgainst, p.againstGoalieId)
                    }
                    // Only power-play goals skip plus-minus. Example: on an even-strength home
                    // goal, each home on-ice id gets +1 in the home pass and each away on-ice id
                    // gets −1 in the away pass.
                    if (p.strength != Strength.POWER_PLAY) {
                        val onIce = if (side == TeamSide.HOME) p.homeOnIce else p.awayOnIce
                        val delta = if (p.team == side) 1 else -1
                        onIce.forEach { bump(plusMinus, it, delta) }
                    }
                }
                is EventPayload.Shot -> when {
                    // Shots with any outcome other than ON_GOAL are ignored on both sides.
                    p.team == side && p.outcome == ShotOutcome.ON_GOAL -> bump(sog, p.shooterId)
                    p.team != side && p.outcome == ShotOutcome.ON_GOAL -> bump(shotsAgainst, p.againstGoalieId)
                }
                is EventPayload.Faceoff -> {
                    // When this side wins, the winner gets a win and a faceoff taken; when it
                    // loses, its loser player gets a taken. The other team's player is counted in
                    // the other side's pass.
                    if (p.winner == side) bump(foWins, p.winnerPlayerId)
                    if (p.winner == side) bump(foTaken, p.winnerPlayerId)
                    if (p.winner != side) bump(foTaken, p.loserPlayerId)
                }
                is EventPayload.Penalty -> if (p.team == side) {
                    // pimMinutes receives customMinutes, so kinds with variable length take their
                    // minutes from the event; a penalty with no player goes to bench minutes.
                    val mins = p.kind.pimMinutes(p.customMinutes)
                    val pid = p.playerId
                    if (pid == null) benchPim += mins else bump(pim, pid, mins)
                }
                else -> Unit
            }
        }

        // Skater lines cover every non-goalie on the roster, ordered by points descending, then by
        // jersey number ascending.
        val lines = roster.filter { it.position != Position.G }.map { player ->
            PlayerLine(
                player = player,
                goals = goals[player.id] ?: 0,
                assists = assists[player.id] ?: 0,
                pim = pim[player.id] ?: 0,
                plusMinus = plusMinus[player.id] ?: 0,
                sog = sog[player.id] ?: 0,
                faceoffWins = foWins[player.id] ?: 0,
                faceoffsTaken = foTaken[player.id] ?: 0,
            )
        }.sortedWith(compareByDescending<PlayerLine> { it.points }.thenBy { it.player.number })

        val goalies = roster.filter { it.position == Position.G }.map { player ->
            val sa = shotsAgainst[player.id] ?: 0
            val ga = goalsAgainst[player.id] ?: 0
            // Saves are shots against minus goals against, clamped at zero.
            GoalieLine(
                player = player,
                shotsAgainst = sa,
                saves = (sa - ga).coerceAtLeast(0),
                goalsAgainst = ga,
                toiMs = toi[player.id] ?: 0L,
                pim = pim[player.id] ?: 0,
            )
        }

        // Goals, assists, shots and faceoff wins are summed from skater lines only, so ids not on
        // the roster and goalie-position players add nothing to them. PIM also adds goalie minutes
        // and bench minutes.
        return TeamBox(
            teamId = teamId,
            lines = lines,
            goalies = goalies,
            goals = lines.sumOf { it.goals },
            assists = lines.sumOf { it.assists },
            pim = lines.sumOf { it.pim } + roster.filter { it.position == Position.G }
                .sumOf { pim[it.id] ?: 0 } + benchPim,
            shotsOnGoal = lines.sumOf { it.sog },
            faceoffWins = lines.sumOf { it.faceoffWins },
        )
    }

    private fun periodRows(game: Game, state: GameState, live: List<Event>): List<PeriodRow> {
        // When several score imports exist, only the last live one is used.
        val importedScore = live.map { it.payload }.filterIsInstance<EventPayload.ImportScore>().lastOrNull()
        val base = game.rules.periodCount
        // Only goals and shots extend the period count; other events in later periods add no rows.
        val highestNaturalPeriod = live
            .filter { it.payload is EventPayload.Goal || it.payload is EventPayload.Shot }
            .maxOfOrNull { it.period } ?: 0
        // During overtime, the current period counts even before any goal or shot in it, so an
        // empty OT period still gets a row.
        val maxPeriod = maxOf(
            base,
            highestNaturalPeriod,
            if (state.phase == GamePhase.OVERTIME) state.period else 0,
        )
        return (1..maxOf(maxPeriod, base)).map { period ->
            val label = when {
                // Every period past regulation is labelled "OT". With 3 regulation periods,
                // periods 4 and 5 are both "OT".
                period > game.rules.periodCount -> "OT"
                else -> "P$period"
            }
            // Imported per-period goals override counted goals where the list has that index.
            // Example: an import with 3 entries supplies P1–P3, and period 4 falls back to
            // counting live Goal events.
            val homePeriodGoals = importedScore?.homePeriodGoals?.getOrNull(period - 1)
                ?: live.count { it.period == period && (it.payload as? EventPayload.Goal)?.team == TeamSide.HOME }
            val awayPeriodGoals = importedScore?.awayPeriodGoals?.getOrNull(period - 1)
                ?: live.count { it.period == period && (it.payload as? EventPayload.Goal)?.team == TeamSide.AWAY }
            // Shots on goal = goals scored by that team + shots attributed as on-goal for that team.
            val homeSog = live.count { ev ->
                ev.period == period && when (val p = ev.payload) {
                    is EventPayload.Goal -> p.team == TeamSide.HOME
                    is EventPayload.Shot -> p.team == TeamSide.HOME && p.outcome == ShotOutcome.ON_GOAL
                    else -> false
                }
            }
            val awaySog = live.count { ev ->
                ev.period == period && when (val p = ev.payload) {
                    is EventPayload.Goal -> p.team == TeamSide.AWAY
                    is EventPayload.Shot -> p.team == TeamSide.AWAY && p.outcome == ShotOutcome.ON_GOAL
                    else -> false
                }
            }
            // Goals may come from an import, but shots on goal are always counted from live
            // events.
            PeriodRow(period, label, homePeriodGoals, awayPeriodGoals, homeSog, awaySog)
        }
    }
}
