/*
 * Tests the new-game screen, the league setup wizard, the schedule generator and the pre-game
 * setup dialog over a real app container. Containers made without a URL work only on local data.
 * Those given stub.baseUrl sign in and seed teams, players or schedules through cloudApi before
 * the screen is shown. NewGameScreen receives three lambdas by position: the second gets the id of
 * a game opened live, the third the id of a game opened on its sheet. Each test waits on a
 * callback or on screen text, then reads the outcome from c.games, c.teams, c.settings or the
 * server.
 */
package com.dordetor.ui.setup

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dordetor.data.remote.ScheduleRequest
import com.dordetor.data.remote.TeamDto
import com.dordetor.data.appContainer
import com.dordetor.ui.await
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.signIn
import com.dordetor.ui.startStub
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameSetupScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Started in a field initializer, so JUnit's new instance per test gives every test its own
     * stub, stopped in stop().
     */
    private val stub = startStub()

    @After fun stop() = stub.stop()

    @Test
    fun startANewGameBetweenTwoTeamsOpensLive() {
        val c = appContainer()
        runBlocking { c.teams.saveTeam("Aces"); c.teams.saveTeam("Bees") }
        var live: String? = null
        rule.showInApp(c) { NewGameScreen({}, { live = it }, {}) }
        // Two nodes reading Aces show that the saved teams have loaded into both the home and the
        // away pickers, whose rows carry home_ and away_ tags.
        rule.await { rule.onAllNodesWithText("Aces").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithTag("home_Aces").performClick()
        rule.onNodeWithTag("away_Bees").performClick()
        // 12 minutes is stored in the rules as 12 × 60,000 = 720,000 ms, as the last assert
        // checks.
        rule.onNodeWithTag("periodMinutes").performTextReplacement("12")
        rule.onNodeWithText("Start Game").performScrollTo().performClick()
        rule.await { live != null }
        // The id handed to the live callback is the stored game's id, so load finds the game.
        val game = runBlocking { c.games.load(live!!) }!!
        assertEquals("Aces" to "Bees", game.game.home.name to game.game.away.name)
        assertEquals(12 * 60_000L, game.game.rules.periodLengthMs)
    }

    @Test
    fun importedFinalScoreOpensTheSheet() {
        val c = appContainer()
        runBlocking { c.teams.saveTeam("Aces"); c.teams.saveTeam("Bees") }
        var sheet: String? = null
        rule.showInApp(c) { NewGameScreen({}, {}, { sheet = it }) }
        rule.await { rule.onAllNodesWithText("Aces").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithTag("home_Aces").performClick()
        rule.onNodeWithTag("away_Bees").performClick()
        // With an imported result turned on, Start Game goes to the third callback, and the 4 and
        // 2 entered become the stored game's displayed score.
        rule.onNodeWithTag("importResult").performScrollTo().performClick()
        rule.onNodeWithTag("importHome").performTextReplacement("4")
        rule.onNodeWithTag("importAway").performTextReplacement("2")
        rule.onNodeWithText("Start Game").performScrollTo().performClick()
        rule.await { sheet != null }
        val state = runBlocking { c.games.load(sheet!!) }!!.state
        assertEquals(4 to 2, state.displayHomeScore to state.displayAwayScore)
    }

    @Test
    fun sameTeamOnBothSidesIsRefused() {
        val c = appContainer()
        runBlocking { c.teams.saveTeam("Aces"); c.teams.saveTeam("Bees") }
        rule.showInApp(c) { NewGameScreen({}, {}, {}) }
        rule.await { rule.onAllNodesWithText("Aces").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithTag("home_Aces").performClick()
        // Picking Aces on both sides shows the message and disables Start Game, so no game can be
        // started.
        rule.onNodeWithTag("away_Aces").performClick()
        rule.onNodeWithText("Home and away must be different teams.").assertExists()
        rule.onNodeWithText("Start Game").performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun pickAScheduledGameOfToday() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        val (home, away) = runBlocking { c.teams.saveTeam("Aces") to c.teams.saveTeam("Bees") }
        runBlocking {
            c.cloudApi.upsertTeam(home.id, TeamDto(home.id, home.name))
            c.cloudApi.upsertTeam(away.id, TeamDto(away.id, away.name))
            // Teams are pushed under their local ids so the schedule refers to the same teams. A
            // start time of now puts the game on today's list, shown as "Bees @ Aces", away before
            // home.
            c.cloudApi.createScheduledGame(ScheduleRequest("sched-1", home.id, away.id, startUtc = Instant.now().toString()))
        }
        var live: String? = null
        rule.showInApp(c) { NewGameScreen({}, { live = it }, {}) }
        rule.await { rule.onAllNodesWithText("Bees @ Aces").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Score").performScrollTo().performClick()
        rule.await { live != null }
        // Scoring a scheduled game opens it live under the schedule's own id, and the stored game
        // carries the scheduled home team.
        assertEquals("sched-1", live)
        assertEquals("Aces", runBlocking { c.games.load("sched-1") }!!.game.home.name)
    }

    @Test
    fun aSpectatorCannotStartAScheduledGame() {
        val c = appContainer(stub.baseUrl)
        // Teams and schedule are created under this first sign-in; the later sign-in as Spectator
        // is the account the screen then uses.
        c.signIn("ops@test.local", "IT")
        val (home, away) = runBlocking { c.teams.saveTeam("Aces") to c.teams.saveTeam("Bees") }
        runBlocking {
            c.cloudApi.upsertTeam(home.id, TeamDto(home.id, home.name))
            c.cloudApi.upsertTeam(away.id, TeamDto(away.id, away.name))
            c.cloudApi.createScheduledGame(ScheduleRequest("sched-2", home.id, away.id, startUtc = Instant.now().toString()))
        }
        c.signIn("fan@test.local", "Spectator")
        var live: String? = null
        rule.showInApp(c) { NewGameScreen({}, { live = it }, {}) }
        rule.await { rule.onAllNodesWithText("Bees @ Aces").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Score").performScrollTo().performClick()
        // After the refusal message, the live callback has not been called and no local game
        // exists for sched-2.
        rule.await { rule.onAllNodesWithText("Only scorekeepers, referees, or league ops accounts can start games.").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(null, live)
        assertEquals(null, runBlocking { c.games.load("sched-2") })
    }

    @Test
    fun leagueSetupWizardSavesTeamsPlayersAndRulesAndPostsTheLeague() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        var finished = false
        rule.showInApp(c) { LeagueSetupWizardScreen({}, { finished = true }) }
        rule.onNodeWithTag("leagueName").performTextInput("Metro Test League")
        // Two Next presses with no input between them reach the step that shows the player fields
        // for team index 0.
        rule.onNodeWithText("Next").performScrollTo().performClick()
        rule.onNodeWithText("Next").performScrollTo().performClick()
        rule.onNodeWithTag("wizardPlayerNumber_0").performScrollTo().performTextInput("9")
        rule.onNodeWithTag("wizardPlayerName_0").performScrollTo().performTextInput("Wiz Kid")
        rule.onNodeWithTag("wizardAddPlayer_0").performScrollTo().performClick()
        rule.onNodeWithText("Next").performScrollTo().performClick()
        // One click leaves requireDigitalWaiversAndMedical false in settings, so the wizard starts
        // with it on.
        rule.onNodeWithTag("requireWaivers").performScrollTo().performClick()
        rule.onNodeWithText("Complete Setup").performScrollTo().performClick()
        rule.await { finished }

        val teams = runBlocking { c.teams.getAll() }
        // Each team and player once: the roster pulled after the setup has the ids saved here.
        assertEquals(listOf(1, 1, 1, 1), listOf("Ice Wolves", "Blades", "Vipers", "Red Wings").map { n -> teams.count { it.name == n } })
        // The player typed for index 0 ends up on Ice Wolves, which also carries the league id
        // "Division A".
        val wolves = teams.single { it.name == "Ice Wolves" }
        assertEquals("Division A", wolves.leagueId)
        val players = runBlocking { c.teams.getAllPlayersGroupedByTeam() }.mapValues { e -> e.value.map { it.number to it.name } }
        assertEquals(mapOf(wolves.id to listOf(9 to "Wiz Kid")), players)
        val s = runBlocking { c.settings.current() }
        assertEquals("Metro Test League", s.preferredLeague)
        assertFalse(s.requireDigitalWaiversAndMedical)
        // sync(0L) returns the server's teams, which must include all four the wizard set up.
        val cloudTeams = runBlocking { c.cloudApi.sync(0L) }.teams.map { it.name }
        assertTrue(cloudTeams.containsAll(listOf("Ice Wolves", "Blades", "Vipers", "Red Wings")))
        rule.onNodeWithText("League setup complete and synced to cloud!").assertExists()
    }

    @Test
    fun scheduleGeneratorPostsAndListsTheReturnedGames() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        runBlocking {
            listOf("Ants", "Bats", "Cats").forEach { c.cloudApi.upsertTeam(it.lowercase(), TeamDto(it.lowercase(), it)) }
        }
        // The generator receives the container's team repository, API and settings directly.
        rule.showInApp(c) { ScheduleGeneratorScreen({}, c.teams, c.cloudApi, c.settings) }
        rule.onNodeWithText("Generate Schedule").performScrollTo().performClick()
        // The message counts six games for the three teams on the server, two of them without a
        // slot.
        rule.await { rule.onAllNodesWithText("Generated 6 games for 3 teams (2 without a slot)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("2026-10-04T18:00:00Z", substring = true).assertExists()
        // The server holds all six posted games, the two without a slot included.
        assertEquals(6, runBlocking { c.cloudApi.schedule() }.size)
    }

    @Test
    fun preGameSetupDialogTicksItsThreeChecksAndStartsScoring() {
        val c = appContainer()
        var started: String? = null
        rule.showInApp(c) {
            PreGameSetupSheetDialog(
                gameId = "g-42", awayName = "Bees", homeName = "Aces", scheduledTime = "Today 8:00 PM", rinkName = "Rink 2",
                onStartScoring = { started = it }, isFutureGame = false, isTodayGame = true, userRole = "Scorekeeper",
                onOpenFullLeagueHub = {}, onDismiss = {},
            )
        }
        // The status line counts ticked checks out of three: none gives NOT_STARTED, two give
        // IN_PROGRESS and all three give COMPLETE, whatever order they are ticked in.
        rule.onNodeWithText("Setup: NOT_STARTED (0/3)").assertExists()
        rule.onNodeWithTag("checkHome").performClick()
        rule.onNodeWithTag("checkOfficials").performClick()
        rule.onNodeWithText("Setup: IN_PROGRESS (2/3)").assertExists()
        rule.onNodeWithTag("checkAway").performClick()
        rule.onNodeWithText("Setup: COMPLETE (3/3)").assertExists()
        // With all three checks ticked, Start Scoring passes the dialog's gameId to
        // onStartScoring.
        rule.onNodeWithText("Start Scoring").performClick()
        assertEquals("g-42", started)
    }
}
