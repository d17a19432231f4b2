/*
 * Covers StatsProjector game sheets and three stars, LeagueStandings points and tie-breaks, and
 * BracketBuilder single- and double-elimination layouts. The standings tests build LeagueGame
 * results by hand with lg. The bracket tests check seeding, byes and the slot each match's winner
 * feeds.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LeagueToolsTest {

    @Test
    fun statsProjectorBuildsSheetBoxAndThreeStars() {
        val game = testGame()
        // Two periods are played: period 1 ends 1-0 with one away minor, and period 2 ends 1-1
        // before endGame.
        val engine = DefaultGameEngine(game).apply {
            startPeriod(1)
            goal(TeamSide.HOME, "h-9", "h-10")
            shot(TeamSide.AWAY, "a-7", ShotOutcome.ON_GOAL)
            penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a-8")
            endPeriod()
            startPeriod(2)
            goal(TeamSide.HOME, "h-9")
            goal(TeamSide.AWAY, "a-7")
            endGame()
        }
        val sheet = StatsProjector.sheet(game, engine.state())
        assertEquals(2, sheet.homeScore)
        assertEquals(1, sheet.awayScore)
        // The sheet lists three period rows although only two were played; the third is 0-0.
        assertEquals(listOf(1 to 0, 1 to 1, 0 to 0), sheet.periods.map { it.homeGoals to it.awayGoals })
        val scorer = sheet.box.home.lines.first { it.player.id == "h-9" }
        assertEquals(2, scorer.goals)
        assertEquals(1, sheet.box.home.lines.first { it.player.id == "h-10" }.assists)
        // The single minor accounts for all 2 penalty minutes.
        assertEquals(2, sheet.box.away.pim)
        // The Hawks' one goalie, a-30, is charged with both Owls goals.
        assertEquals(2, sheet.box.away.goalies.single().goalsAgainst)

        val stars = StatsProjector.recommendThreeStars(game, engine.state())
        // h-9 scored both Owls goals and is the first star.
        assertEquals("h-9", stars.firstStar?.playerId)
        assertEquals(3, stars.list().size)
    }

    /**
     * The team name is the id upper-cased, so x becomes X, and ot marks a game decided in
     * overtime.
     */
    private fun lg(id: String, h: String, a: String, hs: Int, aS: Int, ot: Boolean = false) =
        LeagueGame(id, h, h.uppercase(), a, a.uppercase(), hs, aS, ot)

    @Test
    fun standingsRankByPointsUnderBothSystems() {
        val games = listOf(
            lg("1", "x", "y", 3, 1),
            lg("2", "y", "z", 2, 1, ot = true),
            lg("3", "z", "x", 4, 2),
        )
        val two = LeagueStandings.table(games)
        // Under the default two-point system, x gets 2 for its win, y gets 2 for its overtime win,
        // and z gets 2 for its win plus 1 for the overtime loss, giving 3.
        assertEquals(mapOf("z" to 3, "x" to 2, "y" to 2), two.associate { it.teamId to it.points })
        val three = LeagueStandings.table(games, StandingsConfig(pointsSystem = PointsSystem.THREE_POINT_REGULATION))
        // x: reg win (3) ; y: OT win (2) + loss ; z: reg win (3) + OT loss (1)
        assertEquals(mapOf("z" to 4, "x" to 3, "y" to 2), three.associate { it.teamId to it.points })
        assertEquals("z", three.first().teamId)
    }

    @Test
    fun tiedTeamsAreSplitByHeadToHead() {
        val games = listOf(
            lg("1", "x", "y", 1, 2),   // y beats x
            lg("2", "x", "w", 9, 0),
        )
        // x and y both have 2 points; y won the meeting although x has the better goal difference
        val rows = LeagueStandings.table(games)
        assertEquals(listOf("y", "x", "w"), rows.map { it.teamId })
    }

    @Test
    fun bracketsSeedSingleAndDouble() {
        val teams = (1..6).map { BracketTeam("t$it", "Team $it") }
        val single = BracketBuilder.singleElimination("cup", teams)
        val r1 = single.filter { it.round == 1 }
        // Six teams fill an eight-slot bracket: seeds 1 and 2 face byes and already have a winner,
        // while 3 plays 6 and 4 plays 5 with winners still null.
        assertEquals(4, r1.size)
        // 1 vs bye, 2 vs bye, 3 vs 6, 4 vs 5
        assertEquals(listOf("t1", "t2", null, null), r1.map { it.winnerTeamId })
        assertEquals("t6", r1[2].awayTeamId)
        // cup-W-2-0 is slot 0 of winners round 2; the first two matches feed it, the second onto
        // its away side.
        assertEquals("cup-W-2-0", r1[0].feedsWinnerSlotId)
        assertEquals("AWAY", r1[1].feedsWinnerSide)
        assertNull(single.single { it.round == 3 }.feedsWinnerSlotId)

        val double = BracketBuilder.doubleElimination("cup", (1..8).map { BracketTeam("t$it", "Team $it") })
        // With eight teams there are 4 + 2 + 1 winners-bracket matches, 3 losers-bracket matches
        // and one grand final.
        assertEquals(mapOf("W" to 7, "L" to 3, "F" to 1), double.groupingBy { it.bracket }.eachCount())
        // The winner of losers round 2 goes to the grand final.
        assertEquals("cup-F-1-0", double.single { it.id == "cup-L-2-0" }.feedsWinnerSlotId)

        // Sixteen teams: four losers first-round matches, two losers semis and a losers final feeding the grand final.
        val losers = BracketBuilder.doubleElimination("big", (1..16).map { BracketTeam("t$it", "Team $it") }).filter { it.bracket == "L" }
        assertEquals(listOf(4, 2, 1), (1..3).map { r -> losers.count { it.round == r } })
        assertEquals(listOf("big-F-1-0"), losers.filter { it.round == 3 }.map { it.feedsWinnerSlotId })
        // No losers match is left without a next slot.
        assertTrue(losers.all { it.feedsWinnerSlotId != null })
    }
}
