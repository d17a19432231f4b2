/*
 * Exercises the live scoring screen end to end on Robolectric. setUp seeds two teams with players
 * and a game under a per-run id, composes LiveGameScreen with the container and a
 * HardwareKeyManager passed through composition locals, and waits until both GOAL buttons are
 * enabled. Tests act by visible text through tap and pick, which poll until the node exists and is
 * enabled, since dialogs open in their own windows. They check results by polling the stored
 * GameState with awaitStored, which drives the main looper between reads. tick advances the shadow
 * looper so the game clock moves, and tearDown cancels the application scope.
 */
package com.dordetor.ui.live

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.dordetor.AppContainer
import com.dordetor.HardwareKeyManager
import com.dordetor.LocalAppContainer
import com.dordetor.LocalHardwareKeyManager
import com.dordetor.data.appContainer
import com.dordetor.data.awaitValue
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.LiveLayoutPreferences
import com.dordetor.data.signedInContainer
import com.dordetor.stub.CloudServerStub
import java.net.HttpURLConnection
import java.net.URL
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import android.content.ClipboardManager
import android.content.Context
import android.media.AudioTrack
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import java.time.Duration

/** The live screen over the app's container: each job is done by tapping, and read back from Room. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp") // a tablet tall enough to show the whole screen unscrolled
class LiveGameScreenTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var c: AppContainer
    /**
     * The screen registers its activeListener on this manager, so tests can call the shortcut
     * handlers directly.
     */
    private val keys = HardwareKeyManager()
    private val gameId = "live-${System.nanoTime()}" // own id: earlier tests' clocks may still save theirs

    @Before
    fun setUp() {
        c = appContainer() // LAN target 127.0.0.1, base URL on a closed loopback port
        runBlocking {
            // Settings outlive one test's app under Robolectric: start from the default layout.
            c.settings.saveLiveLayout(LiveLayoutPreferences())
            val home = c.teams.saveTeam("Hawks")
            val away = c.teams.saveTeam("Wolves")
            c.teams.savePlayer(Player("h9", home.id, 9, "Ann Home", Position.C))
            c.teams.savePlayer(Player("h10", home.id, 10, "Bo Home", Position.D))
            c.teams.savePlayer(Player("h1", home.id, 1, "Cy Keeper", Position.G))
            c.teams.savePlayer(Player("a7", away.id, 7, "Dee Away", Position.LW))
            c.teams.savePlayer(Player("a30", away.id, 30, "Eve Goalie", Position.G))
            // The explicit id lets stored() and awaitStored read back exactly this test's game.
            c.games.createGame(home, away, RulePack.HOUSE, id = gameId)
        }
        rule.setContent {
            CompositionLocalProvider(LocalAppContainer provides c, LocalHardwareKeyManager provides keys) {
                LiveGameScreen(gameId, onBack = {}, onOpenSheet = {})
            }
        }
        // Loaded, and the scoring rights from the settings have enabled the buttons.
        rule.waitUntil(10_000) {
            // Exactly two GOAL buttons, home at index 0 and away at index 1, which the taps below
            // select by index.
            rule.onAllNodesWithText("GOAL 🚨").fetchSemanticsNodes()
                .let { it.size == 2 && it.none { n -> SemanticsProperties.Disabled in n.config } }
        }
    }

    /** The app's process ends with the test: a clock left running stops sending its game over the LAN. */
    @After
    fun tearDown() = c.applicationScope.cancel()

    /**
     * load suspends, hence runBlocking; the !! throws if the game row is gone.
     */
    private fun stored(): GameState = runBlocking { c.games.load(gameId)!!.state }

    /**
     * Waits until Room holds a state that passes [check], letting the main looper run meanwhile. A save writes the
     * game row before the event rows: a check on the score alone can pass before the events are there.
     */
    private fun awaitStored(check: (GameState) -> Boolean): GameState {
        // Each attempt idles the main looper so posted work runs, then lets Compose settle, then
        // reads Room. takeIf turns a failing check into null, which awaitValue treats as no value
        // yet.
        return awaitValue {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            stored().takeIf(check)
        }
    }

    /** Lets the main looper and the app's threads run until [ready] holds (dialogs open in their own window). */
    private fun waitFor(ready: () -> Boolean) {
        // The 5 s deadline is wall-clock time; each pass sleeps 50 ms so background threads can
        // progress, then lets Compose settle before checking again.
        val deadline = System.currentTimeMillis() + 5_000
        while (!ready()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("not shown within 5 s")
            Thread.sleep(50)
            rule.waitForIdle()
        }
    }

    /** A player chip of the open dialog's picker, e.g. pick("Scorer", 9). */
    private fun pick(picker: String, number: Int) {
        // Chip tags take the form "<picker> #<number>", for example "Scorer #9".
        waitFor { rule.onAllNodesWithTag("$picker #$number").fetchSemanticsNodes().isNotEmpty() }
        // Invokes the OnClick semantics action directly instead of injecting a touch.
        rule.onNodeWithTag("$picker #$number").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /** Lets [ms] of device time pass, so the shared game clock ticks and saves its running state. */
    private fun tick(ms: Long) {
        // idleFor advances the looper's clock and runs what falls due; 3_000 ms takes a running
        // 20:00 clock to about 19:57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    /** Sets the clock through the edit dialog. */
    private fun editClock(text: String) {
        // The leading space is part of the label, and the lookup matches the text exactly.
        tap(" ✏️")
        // Clearing first makes the typed text replace the old value instead of appending to it.
        rule.onNodeWithTag("editClockField").performTextClearance()
        rule.onNodeWithTag("editClockField").performTextInput(text)
        tap("Set clock")
    }

    /** End Period is offered at 0:00: sets the clock there, then ends the period. */
    private fun endPeriodAtZero() {
        editClock("0:00")
        // End Period only appears once the stored clock reads 0, so the test waits for it before
        // tapping.
        awaitStored { it.clockRemainingMs == 0L }
        tap("End Period")
    }

    /**
     * Drops undone events so that undo and redo checks see only the events in effect.
     */
    private fun live(s: GameState) = s.events.filter { !it.undone }
    private fun text(t: String, index: Int = 0): SemanticsNodeInteraction = rule.onAllNodesWithText(t)[index]
    private fun tap(t: String, index: Int = 0) {
        // Dialogs open in their own window, which may register a moment after the click; a button is enabled
        // once the view model's state from the previous step has reached the screen.
        waitFor { rule.onAllNodesWithText(t).fetchSemanticsNodes().getOrNull(index)?.let { SemanticsProperties.Disabled !in it.config } == true }
        val node = text(t, index)
        // performScrollTo throws when no scrolling ancestor exists; runCatching ignores that, and
        // the click still happens.
        runCatching { node.performScrollTo() } // only where a scrolling parent holds it
        node.performClick()
        rule.waitForIdle()
    }

    @Test
    fun goalsWithScorerAndAssistForHomeAndAway() {
        tap("GOAL 🚨", 0)
        waitFor { rule.onAllNodesWithText("Goal — Hawks").fetchSemanticsNodes().isNotEmpty() }
        pick("Scorer", 9)
        pick("Assist 1", 10)
        tap("Save goal")
        // Waits on both the score and the goal event, since the game row is saved before its
        // events.
        var s = awaitStored { st -> st.homeScore == 1 && live(st).any { it.payload is EventPayload.Goal } }
        val goal = live(s).map { it.payload }.filterIsInstance<EventPayload.Goal>().single()
        assertEquals("h9", goal.scorerId)
        // The goal's text is printed as the failure message.
        assertEquals(goal.toString(), "h10", goal.primaryAssistId)
        rule.onNodeWithTag("liveScore").assertTextContains("Hawks 1 - 0 Wolves")

        // The away button opens the dialog for the away team.
        tap("GOAL 🚨", 1)
        waitFor { rule.onAllNodesWithText("Goal — Wolves").fetchSemanticsNodes().isNotEmpty() }
        pick("Scorer", 7)
        tap("Save goal")
        s = awaitStored { st -> live(st).any { (it.payload as? EventPayload.Goal)?.team == TeamSide.AWAY } }
        assertEquals(1, s.awayScore)
    }

    @Test
    fun rosterCheckInSuspendsAPlayerWhoIsThenRefusedAsScorer() {
        // h9's Suspended button is found by its position in the home roster, which assumes the
        // sheet lists one such button per player in that order, home first.
        val index = runBlocking { c.games.load(gameId)!!.game.homeRoster.indexOfFirst { it.id == "h9" } }
        tap("Roster")
        tap("Suspended", index)
        awaitValue { runBlocking { c.teams.roster(c.games.load(gameId)!!.game.home.id) }.firstOrNull { it.id == "h9" && it.rosterStatus == PlayerRosterStatus.SUSPENDED } }
        tap("Close Roster")
        tap("GOAL 🚨", 0)
        pick("Scorer", 9)
        tap("Save goal")
        // The refusal surfaces as text containing SUSPENDED, and the score stays 0.
        waitFor { rule.onAllNodesWithText("SUSPENDED", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, stored().homeScore)
    }

    @Test
    fun penaltyWithPresetRunsAPenaltyClock() {
        tap("Start P1")
        awaitStored { it.period == 1 }
        // Index 1 is the away team's button; #7 is the away player a7.
        tap("PENALTY", 1)
        pick("Player", 7)
        // The preset fills in both the infraction and the two-minute length.
        tap("Tripping (2m)")
        tap("Save penalty")
        val s = awaitStored { s -> live(s).any { it.payload is EventPayload.Penalty } }
        val p = live(s).map { it.payload }.filterIsInstance<EventPayload.Penalty>().single()
        assertEquals("a7", p.playerId)
        assertEquals("Tripping", p.infraction)
        assertEquals(1, s.activePenalties.size)
        waitFor { rule.onAllNodesWithText("2:00").fetchSemanticsNodes().isNotEmpty() } // its clock on the scoreboard
    }

    @Test
    @Config(shadows = [Pcm16AudioTrack::class])
    fun clockStartsAndStopsAndPeriodsFlowToTheEnd() {
        // The counter is shared by every test using this shadow, so it is reset first.
        Pcm16AudioTrack.plays.set(0)
        tap("Start P1")
        awaitStored { it.period == 1 }
        tap("▶  START CLOCK")
        waitFor { rule.onAllNodesWithText("⏸  STOP CLOCK").fetchSemanticsNodes().isNotEmpty() }
        tick(3_000)
        // 20 * 60_000 = 1_200_000 ms, a full period; any lower value shows the clock has run.
        awaitStored { it.clockRunning && it.clockRemainingMs < 20 * 60_000L }
        waitFor { rule.onAllNodesWithText("19:5", substring = true).fetchSemanticsNodes().isNotEmpty() } // while it runs
        tap("⏸  STOP CLOCK")
        awaitStored { !it.clockRunning }
        // From 0:01, the 2_000 ms tick below is enough to reach 0:00, where the clock stops on its
        // own.
        editClock("0:01")
        tap("▶  START CLOCK")
        tick(2_000)
        awaitStored { it.clockRemainingMs == 0L && !it.clockRunning }
        awaitValue { Pcm16AudioTrack.plays.get().takeIf { it == 1 } } // the buzzer at 0:00
        tap("End Period")
        awaitStored { s -> s.events.any { it.payload is EventPayload.PeriodEnd } }
        // Still 1 after End Period, so ending the period plays no second sound.
        assertEquals(1, Pcm16AudioTrack.plays.get())
        tap("Start P2")
        assertEquals(2, awaitStored { it.period == 2 }.period)
        tap("End Game")
        // Either final status is accepted at the end of the game.
        awaitStored { it.status == GameStatus.FINAL || it.status == GameStatus.IN_REVIEW }
    }

    @Test
    fun warmupAndIntermissionTimersSetAndRunTheClock() {
        tap("🔥 Warmup")
        // 300_000 ms is 5 minutes; the range allows up to 10 s to pass before the read.
        awaitStored { it.clockRunning && it.clockRemainingMs in 290_000L..300_000L } // 5 minutes, running
        tap("☕ Intermission")
        // 120_000 ms is 2 minutes, with the same 10 s allowance.
        awaitStored { it.clockRunning && it.clockRemainingMs in 110_000L..120_000L } // 2 minutes
    }

    @Test
    fun shotsAddRemoveAndUndoRedo() {
        tap("Start P1")
        awaitStored { it.period == 1 }
        tap("SHOT", 0)
        pick("Shooter", 9)
        tap("🔥 HIGH DANGER") // the slot, on the zone picker
        tap("Save shot")
        val shot = awaitStored { s -> live(s).count { it.payload is EventPayload.Shot } == 1 }
        assertEquals(ShotZone.SLOT, live(shot).map { it.payload }.filterIsInstance<EventPayload.Shot>().single().zone)
        tap("Undo")
        awaitStored { s -> live(s).none { it.payload is EventPayload.Shot } }
        tap("Redo")
        awaitStored { s -> live(s).count { it.payload is EventPayload.Shot } == 1 }
        // The first -1 button lowers the home shots; afterwards no shot is left in effect.
        tap("-1", 0)
        awaitStored { s -> live(s).none { it.payload is EventPayload.Shot } }
    }

    @Test
    fun eventsSheetEditsAndDeletesAGoal() {
        tap("GOAL 🚨", 0)
        pick("Scorer", 9)
        tap("Save goal")
        awaitStored { it.homeScore == 1 }
        tap("Events")
        tap("Edit")
        waitFor { rule.onAllNodesWithText("Edit goal — Hawks").fetchSemanticsNodes().isNotEmpty() }
        pick("Scorer", 10) // new scorer
        tap("Save goal")
        // Editing replaces the scorer on the one goal rather than adding a second goal, hence
        // singleOrNull.
        var s = awaitStored { st -> live(st).map { it.payload }.filterIsInstance<EventPayload.Goal>().singleOrNull()?.scorerId == "h10" }
        tap("Delete")
        s = awaitStored { it.homeScore == 0 }
        assertTrue(live(s).none { it.payload is EventPayload.Goal })
    }

    @Test
    fun typedVoiceUtteranceIsRecordedAsAGoal() {
        rule.onNodeWithTag("voiceInput").performScrollTo().performTextInput("home goal nine from ten")
        tap("Run")
        // The utterance is parsed into a home goal by #9 with #10 assisting, then recorded like a
        // tapped goal.
        val s = awaitStored { st -> st.homeScore == 1 && live(st).any { it.payload is EventPayload.Goal } }
        val goal = live(s).map { it.payload }.filterIsInstance<EventPayload.Goal>().single()
        assertEquals("h9", goal.scorerId)
        assertEquals("h10", goal.primaryAssistId)
        waitFor { rule.onAllNodesWithText("🚨 GOAL Hawks #9 (A: #10)").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun hardwareKeysReachTheScreen() {
        val listener = keys.activeListener!!
        // The handlers run on the UI thread through runOnIdle, the same as a key event.
        rule.runOnIdle { listener.onQuickGoal() } // Ctrl+G
        waitFor { rule.onAllNodesWithText("Goal — Hawks").fetchSemanticsNodes().isNotEmpty() }
        tap("Cancel")
        tap("Start P1")
        awaitStored { it.period == 1 }
        // onToggleClock returns true when the screen handled the key.
        assertTrue(rule.runOnIdle { listener.onToggleClock() }) // Space
        tick(3_000)
        awaitStored { it.clockRunning }
        rule.runOnIdle { listener.onToggleClock() }
        awaitStored { !it.clockRunning }
        rule.runOnIdle { listener.onUndo() } // Ctrl+Z undoes the clock stop
        // The most recent ClockStop event is marked undone rather than removed.
        awaitStored { s -> s.events.last { it.payload is EventPayload.ClockStop }.undone }
    }

    @Test
    fun layoutIsSavedAndReadBack() {
        tap("Layout")
        tap("Swap team sides")
        rule.onAllNodesWithText("Swap team sides")[0].assertExists()
        tap("Save layout")
        // Reads the saved layout from settings, not from the screen, so the check proves it was
        // persisted.
        awaitValue { runBlocking { c.settings.liveLayout.first() }.takeIf { it.swapTeamSides } }
    }

    @Test
    fun quickGoalFaceoffAndBatchEntry() {
        // "Goal" is the quick-toolbar button, distinct from the "GOAL 🚨" buttons that open the
        // dialog.
        tap("Goal") // quick toolbar: a goal with no names
        awaitStored { it.homeScore == 1 }
        tap("FACEOFF", 0)
        pick("Winner", 9)
        pick("Loser", 7)
        tap("Save faceoff")
        val s = awaitStored { st -> live(st).any { it.payload is EventPayload.Faceoff } }
        val f = live(s).map { it.payload }.filterIsInstance<EventPayload.Faceoff>().single()
        assertEquals(listOf("h9", "a7"), listOf(f.winnerPlayerId, f.loserPlayerId))
        tap("Batch")
        tap("+ Add event")
        tap("+ Add event")
        tap("Save 2 events")
        // Home score 3 is the quick goal plus the two batch rows, each added as a home goal by
        // default.
        awaitStored { it.homeScore == 3 }
    }

    @Test
    fun penaltyShotAndTimeout() {
        tap("PENALTY SHOT", 0)
        pick("Shooter", 9)
        tap("Scored")
        val s = awaitStored { st -> st.homeScore == 1 && live(st).any { it.payload is EventPayload.Penalty } }
        val p = live(s).map { it.payload }.filterIsInstance<EventPayload.Penalty>().single()
        // A home shooter's penalty shot is recorded against the AWAY team, and the scored shot
        // raises the home score.
        assertEquals(listOf(PenaltyKind.PENALTY_SHOT, TeamSide.AWAY), listOf(p.kind, p.team))
        // The first "TO: " button is the home team's timeout.
        rule.onAllNodesWithText("TO: ", substring = true)[0].performClick()
        awaitStored { st -> live(st).any { (it.payload as? EventPayload.Timeout)?.team == TeamSide.HOME } }
    }

    @Test
    fun csvImportIsSavedAndExportGoesToTheClipboard() {
        tap("CSV")
        tap("Import Offline CSV")
        // Each row gives the period, clock, side and type, then jersey numbers. The goal row has
        // scorer 9 and assist 10; the penalty row has player 7, MINOR, Tripping and 2.
        rule.onNode(hasSetTextAction() and hasText("CSV Contents")).performTextInput(
            "1,14:30,HOME,GOAL,9,10,,,,,,\n1,11:15,AWAY,PENALTY,7,,,MINOR,Tripping,2,,",
        )
        tap("Import to Batch Entry")
        tap("Save 2 events")
        val s = awaitStored { it.homeScore == 1 && live(it).any { e -> e.payload is EventPayload.Penalty } }
        assertEquals("h10", live(s).map { it.payload }.filterIsInstance<EventPayload.Goal>().single().primaryAssistId)
        tap("CSV")
        tap("Copy Events (Save)")
        val clip = awaitValue {
            rule.waitForIdle()
            ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
                .primaryClip?.getItemAt(0)?.text?.toString()?.takeIf { "GOAL" in it }
        }
        // The export writes events in the same column layout as the import.
        assertTrue(clip, "HOME,GOAL,9,10," in clip && "AWAY,PENALTY,7,,,MINOR,Tripping,2," in clip)
    }

    @Test
    fun startingGoalieGoalieChangeAndPull() {
        tap("Roster")
        // Tapping the home goalie's chip makes h1 the starting goalie.
        tap("Backup") // the home goalie's chip
        awaitValue { runBlocking { c.teams.roster(c.games.load(gameId)!!.game.home.id) }.firstOrNull { it.id == "h1" && it.isStartingGoalie } }
        tap("Close Roster")
        // Index 1 is the away team's Pull Goalie button.
        tap("Pull Goalie", 1) // both goalies start in net
        awaitStored { it.isGoaliePulled(TeamSide.AWAY) }
        tap("GOALIE", 1)
        rule.onNode(hasText("#30 Eve Goalie") and hasAnyAncestor(isDialog())).performClick()
        // The game row is saved a moment before its events, so the wait covers both.
        val s = awaitStored { it.awayGoalieId == "a30" && live(it).count { e -> e.payload is EventPayload.GoalieChange } == 2 }
        val changes = live(s).map { it.payload }.filterIsInstance<EventPayload.GoalieChange>()
        // Pulling records a goalie change with no goalie, and choosing Eve records a30.
        assertEquals(listOf(null, "a30"), changes.map { it.goalieId })
    }

    @Test
    fun editedPeriodEndsIntoOvertimeThenAShootoutWithAttempts() {
        tap("Start P1")
        awaitStored { it.period == 1 }
        tap("Events")
        tap("Edit period")
        // Two taps on "+" raise the period from 1 to 3, the last regulation period.
        repeat(2) { rule.onNode(hasText("+") and hasAnyAncestor(isDialog())).performClick() }
        tap("Save period")
        awaitStored { it.period == 3 }
        endPeriodAtZero()
        tap("Start OT")
        // Overtime continues the period count as period 4.
        awaitStored { it.phase == GamePhase.OVERTIME && it.period == 4 }
        tap("Shootout")
        tap("SO GOAL", 0)
        tap("SO MISS", 1)
        val s = awaitStored { st -> live(st).count { it.payload is EventPayload.ShootoutAttempt } == 2 }
        val attempts = live(s).map { it.payload }.filterIsInstance<EventPayload.ShootoutAttempt>()
        assertEquals(listOf(TeamSide.HOME to true, TeamSide.AWAY to false), attempts.map { it.team to it.scored })
    }

    @Test
    fun signedInTheLockComesFromTheServerAndChangesArePushedThere() {
        val server = CloudServerStub.start(0)
        try {
            signedInContainer(server) // the same app container, now signed in as "Test User"
            tap("Take lock")
            waitFor { rule.onAllNodesWithText("Scoring lock: Test User").fetchSemanticsNodes().isNotEmpty() }
            tap("Start P1")
            tap("Goal")
            // Polls the server's live games until the pushed game shows the home goal.
            val pushed = awaitValue { runBlocking { c.cloud.liveGames() }.firstOrNull { it.id == gameId && it.homeScore == 1 } }
            assertEquals("Test User", pushed.lockUserName)
        } finally {
            server.stop()
        }
    }

    @Test
    fun lockHeldByAnotherScorerLeavesTheScreenReadOnly() {
        val server = CloudServerStub.start(0)
        try {
            signedInContainer(server)
            // A unique email lets a second account register on every run.
            val rival = runBlocking { c.cloudApi.register(AuthRequest("rival-${System.nanoTime()}@league.test", "pw-1", displayName = "Rival Scorer", role = "LeagueAdmin")) }
            (URL("${server.baseUrl}/api/v1/games/$gameId/lock").openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer ${rival.token}")
                assertEquals(200, responseCode)
            }
            tap("Take lock")
            waitFor { rule.onAllNodesWithText("Scoring lock: Rival Scorer").fetchSemanticsNodes().isNotEmpty() }
            // While another user holds the lock, every GOAL button stays disabled.
            assertTrue(rule.onAllNodesWithText("GOAL 🚨").fetchSemanticsNodes().all { SemanticsProperties.Disabled in it.config })
        } finally {
            server.stop()
        }
    }

    @Test
    fun quickChangesAreSavedInTheOrderMade() {
        tap("Start P1")
        awaitStored { it.period == 1 }
        val listener = keys.activeListener!!
        // An even number of toggles from stopped leaves the clock stopped.
        rule.runOnIdle { repeat(40) { listener.onToggleClock() } } // Space, 40 times at once: ends stopped
        // All 40 toggles must be saved as clock events before the final state is checked.
        awaitStored { s -> s.events.count { it.payload is EventPayload.ClockStart || it.payload is EventPayload.ClockStop } == 40 }
        Thread.sleep(500) // an earlier save landing late would put a running clock back
        assertEquals(false, stored().clockRunning)
    }

    @Test
    @Config(shadows = [Pcm16AudioTrack::class])
    fun soundEffectsPlayThroughAudioTrackUntilToggledOff() {
        Pcm16AudioTrack.plays.set(0)
        tap("🎺 Manual Horn")
        awaitValue { Pcm16AudioTrack.plays.get().takeIf { it == 1 } }
        tap("Sound effects")
        tap("🎺 Manual Horn")
        // Leaves time for any late play() call to be counted before the check.
        Thread.sleep(500)
        assertEquals(1, Pcm16AudioTrack.plays.get())
    }
}

/**
 * Robolectric's AudioTrack shadow takes byte writes only; this one also takes the 16-bit writes the
 * sound effects make (as a device does), and counts play() calls.
 */
@Implements(AudioTrack::class)
class Pcm16AudioTrack : ShadowAudioTrack() {
    /**
     * Reports all size shorts as written, so the sound effects' 16-bit writes succeed.
     */
    @Implementation
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int = size

    @Implementation
    override fun play() {
        super.play()
        // Counts only after the shadow's own play() has run.
        plays.incrementAndGet()
    }

    companion object {
        /**
         * A static AtomicInteger, so increments and reads from different threads see one value;
         * tests reset it before use.
         */
        val plays = java.util.concurrent.atomic.AtomicInteger()
    }
}
