/*
 * Robolectric UI tests that run the auth, club, check-in and live gamecast screens on the app's
 * container, against a CloudServerStub started for each test and stopped afterwards. Data is
 * seeded through cloudApi or the local team and game DAOs. Each screen is then driven by typing
 * and clicking and checked by waiting for texts. The container copies the server URL and the saved
 * token to cloudSession only later, so each helper waits for those values before calling the
 * server.
 */
package com.dordetor.ui.cloud

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dordetor.data.appContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.RoleChangeRequest
import com.dordetor.data.remote.TeamDto
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.TeamSide
import com.dordetor.stub.CloudServerStub
import com.dordetor.ui.auth.AuthScreen
import com.dordetor.ui.support.awaitText
import com.dordetor.ui.support.awaitValue
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.spectator.LiveGamecastScreen
import com.dordetor.ui.support.typeInto
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowServiceManager

/** The cloud jobs, each on the real screen over DordeTorApp's container and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudScreenJobsTest {
    @get:Rule val compose = createComposeRule()
    /**
     * lateinit because start() makes a new server before every test.
     */
    private lateinit var server: CloudServerStub

    @Before fun start() { server = CloudServerStub.start() }
    @After fun stop() = server.stop()

    /** The app's container on the stand-in, once CloudSync has copied the base URL to the API session. */
    private fun container(): com.dordetor.AppContainer {
        // Reading c.cloud creates the cloud sync that copies the base URL, and awaitValue then
        // blocks until the session shows this server's URL.
        val c = appContainer(server.baseUrl)
        c.cloud
        compose.awaitValue { c.cloudSession.baseUrl.takeIf { it == server.baseUrl } }
        return c
    }

    /** Saves the session and waits until the API client sends its token. */
    private fun signIn(c: com.dordetor.AppContainer, auth: com.dordetor.data.remote.AuthResponse) {
        // saveSession only stores the session, and the token reaches cloudSession later. The wait
        // ends once the token equals auth.token.
        runBlocking { c.settings.saveSession(auth) }
        compose.awaitValue { c.cloudSession.jwt.takeIf { it == auth.token } }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * A game snapshot in period 2 with 600 000 ms (10 minutes) left and the clock stopped. The
     * team names are set to the team ids, so screens show ids such as t-a.
     */
    private fun snapshot(id: String, home: String, away: String, status: String, homeScore: Int, awayScore: Int) = GameSnapshotDto(
        id = id, homeTeamId = home, awayTeamId = away, homeName = home, awayName = away, status = status,
        phase = "REGULATION", period = 2, clockRemainingMs = 600_000, clockRunning = false,
        homeScore = homeScore, awayScore = awayScore, extraTime = false,
    )

    @Test
    fun registerSignOutAndSignInWithEmail_wrongPasswordShowsTheServersRefusal() {
        val c = container()
        compose.showInApp(c) { AuthScreen(onBack = {}) }
        compose.typeInto("Email", "rita@club.test")
        compose.typeInto("Password", "pw-right")
        compose.typeInto("First name", "Rita")
        compose.typeInto("Last name", "Rink")
        // Registering signs the user in straight away and stores the session.
        click("Register")
        compose.awaitText("Signed in as Rita Rink")
        assertTrue(runBlocking { c.settings.current() }.signedIn)

        click("Sign Out")
        compose.awaitText("Signed out.")
        assertFalse(runBlocking { c.settings.current() }.signedIn)

        // After sign-out the same form is reused. A wrong password shows the server's error text
        // and leaves the user signed out until the right password is typed.
        compose.typeInto("Email", "rita@club.test")
        compose.typeInto("Password", "pw-wrong")
        click("Sign in")
        compose.awaitText("Sign-in failed: Wrong email or password")
        compose.typeInto("Password", "pw-right")
        click("Sign in")
        compose.awaitText("Signed in as Rita Rink")
        assertTrue(runBlocking { c.settings.current() }.signedIn)
    }

    @Test
    fun googleSignInWithoutAProviderShowsTheError() {
        // This device has no credential service and no provider app: nothing can hand out a token.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // With the credential service unavailable, the Google button must end in an error message
        // and leave no session.
        val c = container()
        compose.showInApp(c) { AuthScreen(onBack = {}) }
        click("Sign in with Google")
        compose.awaitText("Google Sign-In:")
        assertFalse(runBlocking { c.settings.current() }.signedIn)
    }

    @Test
    fun clubShowsFeedStandingsLiveBoard_adminPostsAnnouncementAndChats() {
        val c = container()
        // Registers a LeagueAdmin through the API and signs in with its token, so the upserts
        // below carry that token.
        val admin = runBlocking { c.cloudApi.register(AuthRequest("ops@club.test", "pw-ops", role = "LeagueAdmin", displayName = "Ops Olga")) }
        signIn(c, admin)
        runBlocking {
            c.cloudApi.upsertTeam("t-a", TeamDto("t-a", "Alpha Aces"))
            c.cloudApi.upsertTeam("t-b", TeamDto("t-b", "Beta Bears"))
            // The FINAL game, t-a 3 to t-b 1, feeds the standings, and the LIVE game feeds the
            // live board.
            c.cloudApi.upsertGame("g-final", snapshot("g-final", "t-a", "t-b", "FINAL", 3, 1))
            c.cloudApi.upsertGame("g-live", snapshot("g-live", "t-b", "t-a", "LIVE", 0, 2))
            c.cloudApi.changeRole(admin.userId, RoleChangeRequest("LeagueAdmin", teamId = "t-a"))
        }
        // Logs in again after the role change, so the session in use was issued after the change.
        signIn(c, runBlocking { c.cloudApi.login(AuthRequest("ops@club.test", "pw-ops")) })
        compose.showInApp(c) { ClubScreen(onBack = {}) }
        // 2 points from the single final win.
        compose.awaitText("Alpha Aces  2 pts")
        // Scores read away team first: t-b 1, then t-a 3. The live game likewise lists its away
        // team, t-a, first.
        compose.awaitText("Final: t-b 1 – 3 t-a")
        compose.awaitText("t-a vs t-b")

        compose.typeInto("Title", "Ice time")
        compose.typeInto("Announcement", "Rink 2 tonight")
        click("Post league announcement")
        // The announcement shows under the admin's display name, and so does the chat message
        // below.
        compose.awaitText("Ops Olga: Rink 2 tonight")

        compose.typeInto("Message", "see you there")
        click("Send")
        compose.awaitText("Ops Olga: see you there")
    }

    @Test
    fun checkInListsTheLocalRoster_checkInAndVerifyReachTheServer() {
        val c = container()
        // A Scorekeeper is signed in before the screen loads.
        signIn(c, runBlocking { c.cloudApi.register(AuthRequest("score@club.test", "pw-sk", role = "Scorekeeper")) })
        runBlocking {
            // The teams, the player and game g-ci are created locally, and the teams and the game
            // are upserted on the server under the same ids.
            val home = c.teams.saveTeam("Home Hawks")
            val away = c.teams.saveTeam("Away Owls")
            c.teams.savePlayer(Player("p-casey", home.id, 7, "Casey Center", Position.C))
            c.games.createGame(home, away, RulePack.HOUSE, id = "g-ci")
            c.cloudApi.upsertTeam(home.id, TeamDto(home.id, home.name))
            c.cloudApi.upsertTeam(away.id, TeamDto(away.id, away.name))
            c.cloudApi.upsertGame("g-ci", snapshot("g-ci", home.id, away.id, "SCHEDULED", 0, 0))
        }
        compose.showInApp(c) { CheckInScreen(gameId = "g-ci", onBack = {}) }
        // The saved center appears in the check-in list.
        compose.awaitText("Casey Center")
        // One click marks the player present, and Verify then marks the player verified.
        click("Casey Center")
        compose.awaitText("present")
        click("Verify")
        compose.awaitText("verified")
    }

    @Test
    fun gamecastShowsScoreAndCommentary_andFollowsAGoalRecordedOnTheGame() {
        // No server is given, so the gamecast reads only the local game DAO.
        val c = appContainer()
        val (home, away) = runBlocking { c.teams.saveTeam("Home Hawks") to c.teams.saveTeam("Away Owls") }
        val engine = runBlocking {
            c.teams.savePlayer(Player("p-9", home.id, 9, "Nina Nine", Position.C))
            val created = c.games.createGame(home, away, RulePack.HOUSE, id = "g-cast")
            // The engine starts period 1 and records one home goal. The snapshot saved locally is
            // what the screen first shows.
            DefaultGameEngine(created.game, created.state).also {
                it.startPeriod(1)
                it.goal(TeamSide.HOME, "p-9")
                c.games.saveSnapshot("g-cast", home.id, away.id, it.state())
            }
        }
        compose.showInApp(c) { LiveGamecastScreen(gameId = "g-cast", onBack = {}, gameDao = c.games) }
        // The score line lists the away team first.
        compose.awaitText("Away Owls 0 – 1 Home Hawks")
        compose.awaitText("#9 Nina Nine")
        // A second goal on the same engine, saved again, must reach the open screen without it
        // being reopened.
        runBlocking {
            engine.goal(TeamSide.HOME, "p-9")
            c.games.saveSnapshot("g-cast", home.id, away.id, engine.state())
        }
        compose.awaitText("Away Owls 0 – 2 Home Hawks")
    }
}
