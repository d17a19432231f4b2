/*
 * Drives the game sheet screen end to end under Robolectric. SheetScreenFixture writes two teams,
 * their rosters and a scored game "g1" into the app container, composes GameSheetScreen in a
 * ComponentActivity and waits for the score header before any test acts. Tests tap and type
 * through visible text and tags, then read results back from the container's game store with saved
 * and awaitSaved, because a tap's save is only checked once it reaches the store.
 * GameSheetScreenTest covers the on-screen jobs and PDF export, with ShadowPdfDocument replacing
 * the platform PDF class. GameSheetCloudTest covers email and HCR push and reads their outcome
 * from toasts. setUp clears FileProvider's root cache before each test, and tearDown closes the
 * activity and stops any server.
 */
package com.dordetor.ui.sheet

import android.content.Intent
import androidx.activity.ComponentActivity
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dordetor.AppContainer
import com.dordetor.DordeTorApp
import com.dordetor.LocalAppContainer
import com.dordetor.data.appContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.SignatureRole
import com.dordetor.stub.CloudServerStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The scored game saved in DordeTorApp's container (Room), its sheet opened on the real screen and view model. */
abstract class SheetScreenFixture {
    /**
     * Each subclass supplies an empty compose rule: openSheet launches its own activity, so the
     * rule only finds and drives nodes.
     */
    abstract val rule: ComposeTestRule
    /**
     * Kept so tearDown can close the activity; it stays null when openSheet never got as far as
     * launching.
     */
    private var scenario: ActivityScenario<ComponentActivity>? = null
    /**
     * Set only by tests that start a cloud server; tearDown stops it when it is non-null.
     */
    protected var server: CloudServerStub? = null
    /**
     * Assigned by openSheet. saved, awaitSaved and the tests read it, so calling them before
     * openSheet throws UninitializedPropertyAccessException.
     */
    protected lateinit var c: AppContainer

    /**
     * Runs forgetFileProviderRoots before each test so the PDF share resolves against this test's
     * cache dir.
     */
    @Before fun setUp() = forgetFileProviderRoots()
    /**
     * The null checks let this run when a test failed before launching or never started a server.
     */
    @After fun tearDown() { scenario?.close(); server?.stop() }

    /**
     * baseUrl picks which appContainer overload builds the container: null keeps the default, and
     * a URL points the cloud calls at the test server.
     */
    protected fun openSheet(baseUrl: String? = null) {
        c = if (baseUrl != null) appContainer(baseUrl) else appContainer()
        // Blocks until every row is written, so the screen finds "g1" complete on its first load.
        runBlocking {
            c.teams.upsert(HAWKS); c.teams.upsert(WOLVES)
            (HAWKS_ROSTER + WOLVES_ROSTER).forEach { c.teams.savePlayer(it) }
            // The fixed id "g1" is the one GameSheetScreen and every helper use. play replays both
            // periods onto the created state, and saveSnapshot stores the result, leaving Hawks 2,
            // Wolves 1.
            val created = c.games.createGame(HAWKS, WOLVES, RulePack.HOUSE, id = "g1")
            c.games.saveSnapshot("g1", HAWKS.id, WOLVES.id, play(created.game, created.state))
        }
        // Composed in an activity as MainActivity does it.
        scenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // LocalAppContainer provides c, so the screen's view model reads the same Room data
            // the test just wrote.
            it.setContent { CompositionLocalProvider(LocalAppContainer provides c) { GameSheetScreen(gameId = "g1", onBack = {}) } }
        }
        // This header appears only after the view model has loaded the snapshot. The two spaces
        // and the en dash must match the screen's format exactly, or the wait times out after 10
        // s.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Hawks 2  –  1 Wolves").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Reads the persisted state rather than the screen. The !! fails the test outright if "g1" is
     * missing.
     */
    protected fun saved(): GameState = runBlocking { c.games.load("g1")!!.state }

    /**
     * Polls the stored state until check holds.
     */
    protected fun awaitSaved(check: (GameState) -> Boolean) = rule.waitUntil(10_000) { check(saved()) }

    /**
     * Substring match, so a prefix such as "Selected by:" also matches the full line.
     */
    protected fun awaitShown(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Assumes exactly one scrollable node on screen; onNode throws when none or several match.
     */
    protected fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)

    /** Waits for the control to appear (the sheet republishes after Room is written), then taps it. */
    protected fun click(text: String) {
        // scrollTo throws while no node has the text, and runCatching turns that throw into
        // another poll until the control appears.
        rule.waitUntil(10_000) { runCatching { scrollTo(hasText(text)) }.isSuccess }
        // Takes the first of possibly several nodes with this exact text, where onNodeWithText
        // would throw on duplicates.
        rule.onAllNodesWithText(text)[0].performClick()
    }

    /**
     * Scrolls the label into view, then types into its first match. performTextInput adds to
     * whatever text is already there.
     */
    protected fun type(label: String, value: String) { scrollTo(hasText(label)); rule.onAllNodesWithText(label)[0].performTextInput(value) }
}

/** One test per sheet job. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfDocument::class])
class GameSheetScreenTest : SheetScreenFixture() {
    /**
     * An empty rule, because openSheet launches the activity itself rather than the rule.
     */
    @get:Rule override val rule = createEmptyComposeRule()

    @Test
    fun sheetOfScoredGameShowsPeriodsSkatersAndGoalies() {
        openSheet()
        rule.onNodeWithText("Period by period").assertExists()
        rule.onNodeWithText("H SOG").assertExists()
        // scrollTo throws when nothing matches, so these calls alone prove that the home skater
        // #10 row and the away goalie #30 row exist.
        scrollTo(hasText("#10 Bo Home"))
        scrollTo(hasText("#30 Eve Goalie"))
        rule.onNodeWithText("#30 Eve Goalie").assertExists()
    }

    @Test
    fun officialsStaffAndNotesAreSaved() {
        openSheet()
        type("Linesman 1", "Lou Lines"); click("Save officials")
        type("Hawks Coach", "Carl Coach"); click("Spielerstab speichern")
        type("Notes", "Rough third"); click("Save notes")
        // One check covers all three saves, since each button writes its own part of the stored
        // state.
        awaitSaved { it.officials.linesman1 == "Lou Lines" && it.homeStaff.coach == "Carl Coach" && it.notes == "Rough third" }
    }

    @Test
    fun typingStaysWhileTheGameClockRuns() {
        openSheet()
        val loaded = runBlocking { c.games.load("g1")!! }
        // A second engine on the loaded game is started and attached to the container's clock
        // coordinator, so its ticks reach the open sheet as a live game's would.
        val engine = DefaultGameEngine(loaded.game, loaded.state).apply { startClock() }
        runBlocking { c.clockCoordinator!!.registerOrAttach("g1", loaded.game, engine, FakeScoreboardDriver()) }
        type("Linesman 1", "Lou Lines")
        // The running clock's ticks reach the sheet, and each one republishes it.
        rule.waitUntil(10_000) {
            // Advances Robolectric's main looper 300 ms per poll so the clock's posted ticks run;
            // without this the clock never moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            // Ends once at least two seconds of game time have passed. For example, 1,200,000 ms
            // remaining at load ends the wait at 1,198,000 ms or less, after several republishes.
            engine.state().clockRemainingMs <= loaded.state.clockRemainingMs - 2_000
        }
        rule.waitForIdle()
        // The typed name must survive those republishes; a field reset on each new state would
        // make this node vanish.
        rule.onNodeWithText("Lou Lines").assertExists()
    }

    @Test
    fun homeAwayAndRefereeSignWithPen() {
        openSheet()
        // Each role signs in turn: name, pen pad, stroke, save.
        listOf("Home" to "Hana", "Away" to "Abe", "Referee" to "Rita").forEach { (label, name) ->
            scrollTo(hasText("Signatures"))
            // The signature name field is taken as the last node with this exact text, since the
            // same label can appear earlier on the sheet.
            rule.onAllNodesWithText(label).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput(name)
            click("Sign with pen ✍")
            // One swipe draws a stroke from (20, 20) to (300, 120), giving the pad several points
            // to store.
            rule.onNodeWithTag("signaturePad").performTouchInput { swipe(Offset(20f, 20f), Offset(300f, 120f)) }
            rule.onNodeWithText("Save signature").performClick()
            rule.waitForIdle()
        }
        awaitSaved { it.signatures.size == 3 }
        val byRole = saved().signatures.associateBy { it.role }
        assertEquals("Rita", byRole[SignatureRole.REFEREE]!!.name)
        // Every stored signature must be at least two x:y points joined by commas, such as
        // "20.0:20.0,300.0:120.0".
        assertTrue(byRole.values.all { it.signatureData!!.matches(Regex("[-0-9.]+:[-0-9.]+(,[-0-9.]+:[-0-9.]+)+")) })
    }

    @Test
    fun endFinalizeReopenAndLockRoster() {
        openSheet()
        // Lock, end, finalize and reopen run strictly in order, and each awaitSaved confirms the
        // stored state before the next tap.
        click("Lock roster")
        awaitSaved { it.rosterLocked }
        // Room is written before the sheet republishes: let the new layout settle before the next tap.
        awaitShown("Unlock roster")
        click("End game")
        // Ending the game moves it to IN_REVIEW with three stars already selected.
        awaitSaved { it.status == GameStatus.IN_REVIEW && it.threeStars.isSelected }
        click("Finalize")
        awaitSaved { it.status == GameStatus.FINAL }
        // Once the game is FINAL, the notes save button is disabled.
        scrollTo(hasText("Save notes")); rule.onNodeWithText("Save notes").assertIsNotEnabled()
        scrollTo(hasText("Reopen")); rule.onNodeWithText("Reopen").performClick()
        awaitSaved { it.status == GameStatus.IN_REVIEW }
    }

    @Test
    fun threeStarsByHandAutoSelectAndFanVote() {
        openSheet()
        // Picking #7 and then #9 before saving makes a7 first star and h9 second.
        click("#7 Dee Away"); click("#9 Ann Home"); click("Save stars")
        awaitSaved { it.threeStars.firstStar?.playerId == "a7" && it.threeStars.secondStar?.playerId == "h9" }
        // Room is written before the sheet republishes: a tap while the new stars lay out can miss.
        awaitShown("Selected by:")
        click("Auto-select")
        awaitSaved { it.threeStars.selectedBy == "Auto-Selected" }
        awaitShown("Selected by: Auto-Selected")
        // One fan vote for Cy Keeper raises the tally for h1 to 1.
        click("#1 Cy Keeper"); click("Fan vote")
        awaitSaved { it.threeStars.fanVoteTallies["h1"] == 1 }
    }

    @Test
    fun fanVoteWithNoStarsPicksFanLeaderFirstThenStats() {
        openSheet()
        // With no stars saved, a single vote for a7 makes a7 first star with 1 fan vote, and stats
        // fill the other two places.
        click("#7 Dee Away"); click("Fan vote")
        awaitSaved { it.threeStars.selectedBy == "Fan Poll + Official Stats" }
        val stars = saved().threeStars
        assertEquals("a7", stars.firstStar!!.playerId)
        assertEquals(1, stars.firstStar!!.fanVotes)
        assertEquals(3, stars.list().size)
    }

    @Test
    fun incidentReportIsAdded() {
        openSheet()
        click("Log incident or fouls report")
        rule.onNodeWithText("Regla / Código de Incidencia ej: CHALECO").performTextInput("Roughing")
        rule.onNodeWithText("Descripción detallada (mínimo 20 letras)").performTextInput("Cross-check after the whistle")
        rule.onNodeWithText("Firma Árbitro Principal (Requerido)").performTextInput("Rita")
        rule.onNodeWithText("Guardar sanción").performClick()
        // singleOrNull also requires that exactly one report was stored.
        awaitSaved { it.incidentReports.singleOrNull()?.ruleViolated == "Roughing" }
        scrollTo(hasText("Incident #1: Roughing"))
    }

    @Test
    fun pdfExportWritesScoresheetAndFiresShareChooser() {
        openSheet()
        rule.onNodeWithText("📄 PDF").performClick()
        // With ShadowPdfDocument active, the export lands in cacheDir/scoresheets; single requires
        // exactly one file there.
        val pdf = File(ApplicationProvider.getApplicationContext<DordeTorApp>().cacheDir, "scoresheets").listFiles()!!.single()
        // ISO_8859_1 maps each byte to one char, the same encoding the shadow writes with.
        val text = pdf.readText(Charsets.ISO_8859_1)
        // "/Count 3" means three pages. The shadow escapes parentheses in page text, so the title
        // is searched for in escaped form.
        assertTrue(text.contains("/Count 3") && text.contains("HAWKS \\(HOME\\) vs WOLVES \\(AWAY\\)") && text.contains("(2 - 1)"))
        // The screen must start a chooser that wraps a PDF intent.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<DordeTorApp>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("application/pdf", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
    }

    @Test
    fun playerProfileShowsSeasonLine() {
        openSheet()
        // Both matchers must hold on the same node, tying Ann's row to her 2 goals.
        val row = hasText("#9 Ann Home") and hasText("2")
        scrollTo(row)
        rule.onNode(row).performClick()
        rule.onNodeWithText("2026-27 Season").assertExists()
        // Ann scored twice in play and has no assists.
        rule.onNodeWithText("G 2  A 0  P 2", substring = true).assertExists()
    }
}


/**
 * Email and HCR push, against the cloud stand-in. A queuing test dispatcher: the default unconfined
 * one resumes the screen's coroutines on OkHttp's thread, where no Toast can be shown (the app's own
 * UI dispatcher resumes them on main). It runs no scroll actions, so these tests only tap the top bar.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class GameSheetCloudTest : SheetScreenFixture() {
    @get:Rule override val rule = createEmptyComposeRule(StandardTestDispatcher())

    /** Starts the cloud stand-in, opens the sheet with the app pointed at it and signs a user in there. */
    private fun openSheetSignedIn() {
        server = CloudServerStub.start(0)
        openSheet(server!!.baseUrl)
        // Waits until the session has taken the server URL before registering against it.
        rule.waitUntil(10_000) { c.cloudSession.baseUrl.isNotBlank() }
        // Registers a user on the server and stores the returned session; the next wait confirms
        // its token was picked up.
        runBlocking { c.settings.saveSession(c.cloudApi.register(AuthRequest("scorer@example.com", "pw123456"))) }
        rule.waitUntil(10_000) { c.cloudSession.jwt.isNotBlank() }
    }

    @Test
    fun emailSheetReachesCloudAndToastsItsMessage() {
        openSheetSignedIn()
        // Pushes the game first so the server has it when the email request arrives.
        runBlocking { c.cloud.pushGame("g1").getOrThrow() }
        rule.onNodeWithText("📧 Email").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the server's message, with the score written away side first.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Wolves 1 – 2 Hawks"))
    }

    @Test
    fun unreachableCloudToastsEmailAndHcrPushFailures() {
        // No server URL and no sign-in, so both actions fail and toast their errors.
        openSheet()
        rule.onNodeWithText("📧 Email").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Email failed") == true }
        rule.onNodeWithText("🏒+ Push HCR Game").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("HCR 3.0 push failed (0 discipline") == true }
    }

    @Test
    fun pushHcrGameShowsReceipt() {
        openSheetSignedIn()
        rule.onNodeWithText("🏒+ Push HCR Game").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("HCR 3.0 Push [HCR-G") == true }
        // Three goals and one penalty, matching what play recorded.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3G, 1P"))
    }
}
