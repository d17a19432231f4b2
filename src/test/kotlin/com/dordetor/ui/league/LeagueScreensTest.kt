/*
 * Robolectric UI tests for the league screens: standings, RSVP headcount, tournament brackets and
 * user roles. Each game is built by driving a DefaultGameEngine and saving its final snapshot
 * locally, then the screen is shown and the test waits for texts. Only the league-ops test talks
 * to the CloudServerStub. Because team gives every team exactly one scorer and one goalie, the
 * goal, player and headcount numbers in the assertions follow from the scores passed to finalGame.
 */
package com.dordetor.ui.league

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dordetor.AppContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.startOvertime
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRsvpStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import com.dordetor.data.appContainer
import com.dordetor.ui.await
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.signIn
import com.dordetor.ui.startStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifier runs every test in a 1080 × 2400 dp window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h2400dp")
class LeagueScreensTest {
    @get:Rule val rule = createComposeRule()
    private val stub = startStub()

    @After fun stop() = stub.stop()

    /** A team with a scorer (#9) and a starting goalie (#30) in Room. */
    private fun team(c: AppContainer, name: String): Team = runBlocking {
        // Player ids are the team name plus the number, such as Alpha-9. finalGame, the RSVP tags
        // and the RSVP map rely on this form.
        c.teams.saveTeam(name).also { t ->
            c.teams.savePlayer(Player("${t.name}-9", t.id, 9, "$name Scorer", Position.F))
            c.teams.savePlayer(Player("${t.name}-30", t.id, 30, "$name Goalie", Position.G, isStartingGoalie = true))
        }
    }

    /** A final game stored in Room: [hs]–[aws], the last goal in overtime when [ot]. */
    private fun finalGame(c: AppContainer, home: Team, away: Team, hs: Int, aws: Int, ot: Boolean = false, extra: DefaultGameEngine.() -> Unit = {}) =
        runBlocking {
            val created = c.games.createGame(home, away, RulePack.HOUSE)
            val e = DefaultGameEngine(created.game, created.state)
            e.startPeriod(1)
            // Regulation goals come as all home goals, then all away goals. For example, hs 3 and
            // aws 1 give H, H, H, A.
            val goals = List(hs) { TeamSide.HOME } + List(aws) { TeamSide.AWAY }
            // When ot is set, the last goal in the list is held back for overtime.
            goals.dropLast(if (ot) 1 else 0).forEach { e.goal(it, if (it == TeamSide.HOME) "${home.name}-9" else "${away.name}-9") }
            // extra runs after the regulation goals and before overtime, for example to add a
            // penalty.
            e.extra()
            if (ot) {
                e.startOvertime()
                val last = goals.last()
                e.goal(last, if (last == TeamSide.HOME) "${home.name}-9" else "${away.name}-9")
            }
            // The game is ended, then finalized, before its snapshot is stored.
            e.endGame()
            e.finalize()
            c.games.saveSnapshot(created.game.id, home.id, away.id, e.state())
            // Returns the game id, which the RSVP test uses to read answers back.
            created.game.id
        }

    /** Standings rows of [teams] in table order, as (team, points). The app may add its own demo teams. */
    private fun table(teams: List<String>) = rule.onAllNodesWithText(". ", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString { t -> t.text } }
        .filter { it.contains(" · ") && it.substringAfter(". ").substringBefore(" ·") in teams }
        .map { it.substringAfter(". ").substringBefore(" ·") to it.substringAfterLast("· ").substringBefore(" ").toInt() }

    @Test
    fun standingsFromFinalGamesUnderBothPointSystems_withSeasonTablesAndALockout() {
        val c = appContainer()
        val (a, b, cc) = listOf("Alpha", "Bravo", "Charlie").map { team(c, it) }
        finalGame(c, a, b, 3, 1)
        finalGame(c, b, cc, 2, 1, ot = true)
        // A match penalty on Alpha's scorer, which shows as 10 penalty minutes and a lockout
        // below.
        finalGame(c, cc, a, 4, 2) { penalty(TeamSide.AWAY, PenaltyKind.MATCH, "Alpha-9", infraction = "Spearing") }
        rule.showInApp(c) { LeagueScreen({}, {}) }
        // Waits until Charlie's row exists before reading the table.
        rule.await { rule.onAllNodesWithText("Charlie ·", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // 2-point: Charlie 2+1, Alpha 2, Bravo 2 (OT win); Alpha beat Bravo head to head.
        assertEquals(listOf("Charlie" to 3, "Alpha" to 2, "Bravo" to 2), table(listOf("Alpha", "Bravo", "Charlie")))

        // Under 3 points, Charlie's regulation win and its extra point give 3 + 1 = 4, Alpha's win
        // gives 3, and Bravo keeps 2.
        rule.onNodeWithText("3-point").performClick()
        // Waits for Charlie's recomputed total before comparing the whole table.
        rule.await { table(listOf("Charlie")).single().second == 4 }
        assertEquals(listOf("Charlie" to 4, "Alpha" to 3, "Bravo" to 2), table(listOf("Alpha", "Bravo", "Charlie")))

        // Alpha's scorer has 3 goals against Bravo plus 2 against Charlie, which makes 5.
        rule.onNodeWithText("#9 Alpha Scorer · GP 2 · G 5 A 0 P 5 · PIM 10", substring = true).assertExists()
        rule.onNodeWithText("#30 Bravo Goalie · GP 2", substring = true).assertExists()
        rule.onNodeWithText("LOCKED OUT: #9 Alpha Scorer (Alpha) · Match Penalty: Spearing", substring = true).assertExists()

        // Alpha's next game, in which its scorer sits out, serves one of the three games.
        finalGame(c, a, b, 0, 0)
        // The lockout line now reads 2 games left.
        rule.await { rule.onAllNodesWithText("Match Penalty: Spearing · 2 game(s) left", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun rsvpInAndOutUpdatesTheHeadcount() {
        val c = appContainer()
        val (a, b) = listOf("Alpha", "Bravo").map { team(c, it) }
        // Each team has one skater and one goalie and nobody has answered, so all four start out
        // counted in.
        val gameId = finalGame(c, a, b, 1, 0)
        rule.showInApp(c) { LeagueScreen({}, {}) }
        rule.await { rule.onAllNodesWithText("Headcount: 4 in (2 skaters, 2 goalies)", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Tags are out_ or in_ followed by the player id.
        rule.onNodeWithTag("out_Alpha-9").performScrollTo().performClick()
        rule.await { rule.onAllNodesWithText("Headcount: 3 in (1 skaters, 2 goalies) · 1 out", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("out_Bravo-30").performScrollTo().performClick()
        // Bravo's goalie goes out and Alpha's scorer comes back in, which leaves 2 skaters, 1
        // goalie and one out.
        rule.onNodeWithTag("in_Alpha-9").performScrollTo().performClick()
        rule.await { rule.onAllNodesWithText("Headcount: 3 in (2 skaters, 1 goalies) · 1 out", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Only each player's latest answer is stored.
        assertEquals(
            mapOf("Alpha-9" to PlayerRsvpStatus.IN, "Bravo-30" to PlayerRsvpStatus.OUT),
            runBlocking { c.games.getRsvps(gameId) }.associate { it.playerId to it.status },
        )
    }

    private fun fourTeamLeague(c: AppContainer) {
        // Alpha wins both its games, Bravo and Charlie win one each, and Delta wins none.
        val (a, b, cc, d) = listOf("Alpha", "Bravo", "Charlie", "Delta").map { team(c, it) }
        finalGame(c, a, b, 3, 1)
        finalGame(c, cc, d, 2, 0)
        finalGame(c, a, cc, 4, 2)
        finalGame(c, b, d, 2, 1)
    }

    /**
     * Clicks the occurrence-th node with exactly this text. A team shown in several rounds has one
     * node per round.
     */
    private fun pick(name: String, occurrence: Int = 0) =
        rule.onAllNodesWithText(name)[occurrence].performScrollTo().performClick()

    @Test
    fun singleEliminationFromTheStandingsAdvancesAWinnerToChampion() {
        val c = appContainer()
        fourTeamLeague(c)
        rule.showInApp(c) { TournamentBracketScreen({}) }
        // Delta's name appearing means the bracket has been built from the standings.
        rule.await { rule.onAllNodesWithText("Delta").fetchSemanticsNodes().isNotEmpty() }
        pick("Alpha")
        pick("Bravo")
        // After these picks Alpha shows twice, in round one and in the next round.
        rule.await { rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().size == 2 }
        // Picking the later Alpha ends the bracket, and the champion shows Alpha a third time.
        pick("Alpha", 1)
        rule.await { rule.onAllNodesWithText("🏆 TOURNAMENT CHAMPION 🏆").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(3, rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().size)
    }

    @Test
    fun doubleEliminationFillsTheLosersBracketUpToTheGrandFinal() {
        val c = appContainer()
        fourTeamLeague(c)
        rule.showInApp(c) { TournamentBracketScreen({}) }
        rule.await { rule.onAllNodesWithText("Delta").fetchSemanticsNodes().isNotEmpty() }
        // Switches to the double-elimination flow, which adds the losers bracket.
        rule.onNodeWithText("Double Flow").performClick()
        rule.await { rule.onAllNodesWithText("Losers Bracket").fetchSemanticsNodes().isNotEmpty() }
        pick("Alpha")
        pick("Bravo")
        // The losers of round 1 meet in the losers bracket.
        rule.await { rule.onAllNodesWithText("Delta").fetchSemanticsNodes().size == 2 && rule.onAllNodesWithText("Charlie").fetchSemanticsNodes().size == 2 }
        // A changed result sends the other team down instead.
        pick("Charlie")
        // Bravo now shows twice while Charlie still shows twice.
        rule.await { rule.onAllNodesWithText("Bravo").fetchSemanticsNodes().size == 2 }
        assertEquals(2, rule.onAllNodesWithText("Charlie").fetchSemanticsNodes().size)
        // Alpha wins the winners side and Delta the losers side.
        pick("Alpha", 1)
        pick("Delta", 1)
        // Grand final: winners champion Alpha against losers champion Delta.
        rule.await { rule.onAllNodesWithText("Delta").fetchSemanticsNodes().size == 3 }
        // The third Delta node is Delta's entry in the grand final.
        pick("Delta", 2)
        rule.await { rule.onAllNodesWithText("🏆 TOURNAMENT CHAMPION 🏆").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(4, rule.onAllNodesWithText("Delta").fetchSemanticsNodes().size)
    }

    @Test
    fun leagueOpsListsUsersFromTheCloudAndChangesARole() {
        val c = appContainer(stub.baseUrl)
        // Signs in with the IT role through the shared helper.
        c.signIn("it@test.local", "IT")
        // A second account with the Spectator role, whose role the screen then changes.
        val fan = runBlocking { c.cloudApi.register(AuthRequest("fan@test.local", "pw-123456", role = "Spectator")) }
        // All twelve callbacks do nothing.
        rule.showInApp(c) { LeagueOpsScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) }
        rule.await { rule.onAllNodesWithText("Load Users").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Load Users").performScrollTo().performClick()
        rule.await { rule.onAllNodesWithText("Roles: Spectator").fetchSemanticsNodes().isNotEmpty() }
        // The role field and its button are tagged with the user id.
        rule.onNodeWithTag("role_${fan.userId}").performScrollTo().performTextReplacement("Referee")
        rule.onNodeWithTag("setRole_${fan.userId}").performScrollTo().performClick()
        rule.await { rule.onAllNodesWithText("Successfully updated user permission to Referee.").fetchSemanticsNodes().isNotEmpty() }
        // The server now lists only Referee for that user: the new role replaces Spectator rather
        // than being added to it.
        assertEquals(listOf("Referee"), runBlocking { c.cloudApi.listUsers() }.single { it.id == fan.userId }.roles)
    }
}
