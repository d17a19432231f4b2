/*
 * Robolectric tests that launch MainActivity with the package's launcher intent and drive its
 * Compose UI by visible text, content description and test tag. Each test gets a fresh
 * CloudServerStub from setUp and stops it in tearDown. An AppContainer built from
 * appContainer(server.baseUrl) lets tests seed data and check what the app stored. waitFor is the
 * synchronisation point: shown, tap and the assertions all poll through it instead of sleeping a
 * fixed time. gatesPassed writes the consent and tour settings ahead of launch for tests that
 * should start straight on Home.
 */
package com.dordetor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.TeamDto
import com.dordetor.domain.model.RulePack
import com.dordetor.stub.CloudServerStub
import com.dordetor.data.appContainer
import com.dordetor.ui.tv.TvScoreboardActivity
import kotlinx.coroutines.runBlocking
import com.dordetor.data.remote.CloudSession
import com.dordetor.data.remote.createCloudApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app as a phone starts it: the launcher intent opens MainActivity under DordeTorApp. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The rule is empty because activities are started by ActivityScenario or Robolectric, not by
     * the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: CloudServerStub
    private lateinit var c: AppContainer
    private val app get() = ApplicationProvider.getApplicationContext<DordeTorApp>()

    @Before fun setUp() {
        server = CloudServerStub.start(0)
        c = appContainer(server.baseUrl)
    }

    @After fun tearDown() = server.stop()

    /**
     * The !! fails at once if the package has no launcher activity. edit lets a test add an
     * action, data or extras to that same intent.
     */
    private fun launcher(edit: Intent.() -> Unit = {}) =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(edit)

    /**
     * Each round runs the main looper's queued work and waits for Compose to settle, then checks
     * ready. The 50 ms sleep gives background work time between rounds. ready is always checked at
     * least once, and after the deadline check throws with the timeout in its message.
     */
    private fun waitFor(timeoutMs: Long = 10_000, ready: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (ready()) return
            check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
            Thread.sleep(50)
        }
    }

    /** Home's top bar, shown whatever its list is scrolled to. */
    private val HOME = "Tutorials & Help"

    /**
     * The unmerged tree is searched so text inside merged clickable rows is found. A node matches
     * on either text or content description, exactly unless substring is true.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring = substring) or hasContentDescription(text), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()

    /**
     * The click goes to the first match in the merged tree.
     */
    private fun tap(text: String) {
        waitFor { shown(text) }
        rule.onAllNodes(hasText(text)).onFirst().performClick()
    }

    /**
     * runBlocking is needed because these settings saves are suspend calls.
     */
    private fun gatesPassed() = runBlocking {
        c.settings.savePrivacyConsent(true)
        c.settings.saveGuidedTourCompleted(true)
    }

    @Test
    fun startShowsHomeAfterPrivacyConsentAndTour() {
        // This test does not call gatesPassed, so the launch goes through the consent screen, then
        // the tour, before Home.
        ActivityScenario.launch<MainActivity>(launcher()).use {
            tap("Accept")
            tap("Skip")
            waitFor { shown(HOME) }
            // The news section sits lower in Home's scrolling list, so the list is scrolled to it
            // before the reminder and game checks.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("League News & Highlights"))
            waitFor { shown("1-HOUR PRE-GAME REMINDER", substring = true) }
            waitFor { shown("AAA Knights vs AAA Ice Dogs") } // the seeded final demo game
            // The seeders take turns: the demo finals keep their slots' scores, each demo team is stored once.
            waitFor { runBlocking { listOf("demo-aaa-3-2-game", "demo-bbb-4-1-game").map { c.games.load(it)?.state?.run { "$displayHomeScore-$displayAwayScore" } } } == listOf("3-2", "4-1") }
            val names = runBlocking { c.teams.getAll() }.map { it.name }
            // The list equals its distinct copy only when no team name repeats.
            assertEquals(names.distinct(), names)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the label check
    fun eachHomeButtonOpensItsScreen() {
        // The consent and tour are saved before launch so the test starts on Home.
        gatesPassed()
        ActivityScenario.launch<MainActivity>(launcher()).use { scenario ->
            waitFor { shown(HOME) }
            // opens requires Home's bar to be gone and the title to be shown, as a substring,
            // before pressing back. It then waits for Home again, so every check starts from the
            // same screen.
            fun opens(open: () -> Unit, title: String) {
                open()
                waitFor { !shown(HOME) && shown(title, substring = true) }
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitFor { shown(HOME) }
            }
            // button reads the label's text layout through the GetTextLayoutResult semantics
            // action. It fails on a wrap or height overflow before clicking.
            fun button(label: String): () -> Unit = {
                rule.onNode(hasScrollAction()).performScrollToNode(hasText(label))
                val layout = mutableListOf<TextLayoutResult>() // the label shows whole, on one line
                rule.onAllNodes(hasText(label), useUnmergedTree = true).onFirst().fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
                assertTrue(label, layout.single().run { lineCount == 1 && !didOverflowHeight })
                rule.onAllNodes(hasText(label)).onFirst().performClick()
            }
            // icon does not scroll.
            fun icon(description: String): () -> Unit = { rule.onAllNodes(hasContentDescription(description)).onFirst().performClick() }
            opens(button("Start Game"), "New Game")
            opens(icon("Settings"), "Settings")
            // Each pair is a Home label and a text its screen must show. They are opened in order,
            // each returning to Home.
            listOf(
                "Teams" to "Teams & Rosters", "League" to "Standings", "League Ops" to "League Ops",
                "Schedule" to "Schedule", "Club" to "Club", "Sign In" to "Account",
                "League Setup" to "League Setup · Step 1", "Schedule Generator" to "Schedule Generator",
                "Bracket" to "Tournament Bracket", "Spares" to "Spare Marketplace",
                "Locker Room Duty" to "Locker Room", "Registration" to "League Registration",
                "Animation Archive" to "Stadium Canvas Animation Archive",
            ).forEach { (label, title) -> opens(button(label), title) }
            // A scroll that throws because the row is not there yet becomes false under
            // runCatching, so the wait retries.
            waitFor { shown("AAA Knights vs AAA Ice Dogs") || runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText("AAA Knights vs AAA Ice Dogs")) }.isSuccess }
            // rowIcon scrolls the first matching icon into view before clicking it.
            fun rowIcon(description: String): () -> Unit = {
                rule.onAllNodes(hasContentDescription(description)).onFirst().performScrollTo().performClick()
            }
            opens(rowIcon("Spectator Gamecast"), "Gamecast")
            opens(rowIcon("View Scoresheet"), "Game Scoresheet")
            // Check-In is reached in two steps: open Game Details, then tap Check-In inside it.
            opens({ rule.onAllNodes(hasText("Game Details")).onFirst().performScrollTo().performClick(); tap("Check-In") }, "Check In")
        }
    }

    @Test
    fun backFromAGameStartedThroughHomeReturnsHome() {
        gatesPassed()
        // These teams give the new-game screen the home_Aces and away_Bees tags clicked below.
        runBlocking { c.teams.saveTeam("Aces"); c.teams.saveTeam("Bees") }
        ActivityScenario.launch<MainActivity>(launcher()).use { scenario ->
            waitFor { shown(HOME) }
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Start Game"))
            tap("Start Game")
            // The wait also requires the away team tag, so the clicks below do not run before the
            // team list is shown.
            waitFor { shown("Period minutes") && rule.onAllNodes(hasTestTag("away_Bees")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasTestTag("home_Aces")).performClick()
            rule.onNode(hasTestTag("away_Bees")).performClick()
            // Disappearance of the period field is the sign that the game started.
            rule.onAllNodes(hasText("Start Game")).onFirst().performScrollTo().performClick()
            waitFor { !shown("Period minutes") }
            // Back from the started game must land on Home, not on the setup screen.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor { shown(HOME) }
        }
    }

    @Test
    fun gameDetailsDeepLinkOpensTheDetailsOnHome() {
        gatesPassed()
        // The launcher intent becomes a VIEW of the deep link, with its game id and role query.
        val link = launcher { action = Intent.ACTION_VIEW; data = Uri.parse("dordetor://game-details/dev-pregame-1h?role=REFEREE") }
        ActivityScenario.launch<MainActivity>(link).use {
            waitFor { shown("Game id: dev-pregame-1h") }
            assertTrue(shown("Your role: REFEREE"))
            tap("Close")
            waitFor { !shown("Game id: dev-pregame-1h") && shown(HOME) }
        }
    }

    @Test
    @Config(qualifiers = "television")
    fun televisionForwardsToTheScoreboardWithTheExtras() {
        // The activity is only created, not launched through ActivityScenario. Under the
        // television qualifier, nextStartedActivity holds the intent it started.
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher { putExtra("gameId", "tv-game") }).create().get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(TvScoreboardActivity::class.java.name, next.component?.className)
        assertEquals("tv-game", next.getStringExtra("gameId"))
        // MainActivity finishes itself after forwarding.
        assertTrue(main.isFinishing)
    }

    @Test
    fun sandboxModeWorksOverThePracticeDataAndLeavesTheRealDataAlone() {
        gatesPassed()
        // This team is saved to the real data before sandbox mode is turned on, and must stay
        // hidden there.
        runBlocking { c.teams.saveTeam("Real Rockets") }
        fun scrollTap(text: String) {
            waitFor { shown(text) }
            rule.onAllNodes(hasText(text)).onFirst().performScrollTo().performClick()
        }
        fun openTeams() {
            waitFor { shown(HOME) } // switching the mode starts again from Home
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Teams"))
            rule.onAllNodes(hasText("Teams")).onFirst().performClick()
        }
        ActivityScenario.launch<MainActivity>(launcher()).use {
            waitFor { shown(HOME) }
            rule.onAllNodes(hasContentDescription("Settings")).onFirst().performClick()
            scrollTap("Sandbox mode")
            openTeams()
            // The sandbox seed teams show while the real team is hidden.
            waitFor { shown("Sandbox Wolves") && shown("Practice Polar Bears") && !shown("Real Rockets") }
            rule.onNode(hasSetTextAction() and hasText("Team name")).performScrollTo().performTextReplacement("Drill Team")
            scrollTap("Add Team")
            waitFor { shown("Drill Team") }
            // The team database is read directly here, not through c.teams, to show the sandbox
            // team never reached it.
            assertTrue(runBlocking { c.database.teamDao().getAll() }.none { it.name == "Drill Team" })

            scrollTap("Settings")
            scrollTap("Reset sandbox")
            // After the reset, c.teams is checked directly: the seed team is back and the added
            // team is gone.
            waitFor { runBlocking { c.teams.getAll() }.map { it.name }.let { "Sandbox Wolves" in it && "Drill Team" !in it } }
            scrollTap("Sandbox mode")
            openTeams()
            // Leaving sandbox mode shows the real team again and neither sandbox team.
            waitFor { shown("Real Rockets") && !shown("Sandbox Wolves") && !shown("Drill Team") }
        }
    }

    @Test
    fun startupPullsTheRosterFromTheServer() {
        // Another device signs up and adds a team; this device holds the same session, all before
        // the app's delayed start-up work runs.
        val other = CloudSession().apply { baseUrl = server.baseUrl }
        // A separate session and API client, apart from this device's container, register an
        // account and upload a team.
        val api = createCloudApi(false, other)
        runBlocking {
            val auth = api.register(AuthRequest("coach@start.test", "pw-1", displayName = "Coach"))
            // The token from register is set on that session before the team upload.
            other.jwt = auth.token
            api.upsertTeam("srv-team", TeamDto(id = "srv-team", name = "Server Sharks"))
            // The same auth result is saved as this device's session, so both share one account.
            c.settings.saveSession(auth)
        }
        // DordeTorApp pulls the roster 1.8 s after it starts, after loading games and starting
        // the reminder monitor and the log flush.
        waitFor(15_000) { runBlocking { c.teams.getAll() }.any { it.name == "Server Sharks" } }
    }
}
