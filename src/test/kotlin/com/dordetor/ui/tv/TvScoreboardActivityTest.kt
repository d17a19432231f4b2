/*
 * Drives TvScoreboardActivity end to end under Robolectric on a 1280x800 dp screen, with the app's
 * own container behind it. Each test first seeds the container (a game scored through
 * DefaultGameEngine and saved, or nothing at all). It then launches the activity itself through
 * tv(), so it can set Intent extras, and polls the Compose semantics tree with waitFor until the
 * expected text appears. The Compose main clock moves only by hand, so overlays stay up until a
 * test moves it. Keys go straight to the activity's onKeyDown, and one test feeds the board over a
 * LAN sync built in the test.
 */
package com.dordetor.ui.tv

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dordetor.DordeTorApp
import com.dordetor.data.awaitValue
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** TvScoreboardActivity over the app's container: the board, its game, LAN updates, keys and test extras. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class TvScoreboardActivityTest {
    @get:Rule(order = 0) val loopback = LoopbackOnly()
    /**
     * An empty rule launches no activity, so tv() can start TvScoreboardActivity with a test's own
     * Intent extras while the rule still reads and clocks the Compose content that activity sets.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<DordeTorApp>()
    /**
     * Getters, so each use reads the container of the application Robolectric set up for the
     * running test.
     */
    private val c get() = app.container

    private fun tv(edit: Intent.() -> Unit = {}): ActivityScenario<TvScoreboardActivity> {
        // Overlays end on the test clock: it moves only when a test lets it.
        rule.mainClock.autoAdvance = false
        // The scenario comes back open; each test closes it through use, so the activity is gone
        // before LoopbackOnly ends the app's scope.
        return ActivityScenario.launch(Intent(app, TvScoreboardActivity::class.java).apply(edit))
    }

    /**
     * A point check, not a wait; substring = true lets a label such as "P2" or "12:34" match
     * inside a longer text node.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Lets frames and the app's threads run (real time, up to 10 s) until [text] shows. */
    private fun waitFor(text: String, meanwhile: () -> Unit = {}) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass gives background threads 50 ms of real time but moves the Compose clock by
        // only one frame, so a long wait does not by itself run a timed overlay to its end;
        // missing the real-time deadline throws IllegalStateException naming the text.
        while (!shown(text)) {
            check(System.currentTimeMillis() < deadline) { "$text not shown within 10 s" }
            // Runs on every pass where the text is not yet shown, so a caller can keep sending
            // input until the board reacts.
            meanwhile()
            Thread.sleep(50)
            rule.mainClock.advanceTimeByFrame()
        }
    }

    /**
     * Calls onKeyDown on the activity's main thread instead of dispatching through the view tree,
     * and fails the test if the activity returns false for the key.
     */
    private fun ActivityScenario<TvScoreboardActivity>.press(keyCode: Int) =
        onActivity { assertTrue(it.onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) }

    /** Period 2 at 12:34, home 3 - away 1, as the scorer's engine records it. */
    private fun scored(game: Game, initial: GameState = GameState.initial(game)): GameState {
        // Built over the given state, so the result continues from the state createGame returned
        // rather than a fresh one.
        val engine = DefaultGameEngine(game, initial)
        engine.startPeriod(2)
        // 754_000 ms is 12 × 60_000 + 34_000, which the board shows as 12:34.
        engine.setClock(754_000L)
        // Three home goals and one away goal give the 3 - 1 the tests look for.
        repeat(3) { engine.goal(TeamSide.HOME, null) }
        engine.goal(TeamSide.AWAY, null)
        return engine.state()
    }

    private fun savedLiveGame(id: String) = runBlocking {
        // runBlocking, so the teams, game and snapshot are all saved before the caller launches
        // the activity.
        val created = c.games.createGame(c.teams.saveTeam("Hawks"), c.teams.saveTeam("Wolves"), RulePack.HOUSE, id = id)
        val state = scored(created.game, created.state)
        // The teams are saved as Hawks and Wolves; the tests expect the board to show them
        // upper-cased.
        c.games.saveSnapshot(id, created.game.home.id, created.game.away.id, state, true)
    }

    @Test
    fun boardShowsTheGivenGameAndRemoteKeysBringUpTheOverlays() {
        savedLiveGame("tv-keys")
        // The gameId extra names the saved game directly.
        tv { putExtra("gameId", "tv-keys") }.use { tv ->
            waitFor("HAWKS")
            listOf("WOLVES", "P2", "12:34").forEach { assertTrue(it, shown(it)) }
            // An exact match here: with substring matching, "3" would also be found inside
            // "12:34", so the home score would not be proven.
            assertTrue(rule.onAllNodes(hasText("3")).fetchSemanticsNodes().isNotEmpty())

            tv.press(KeyEvent.KEYCODE_DPAD_UP)
            waitFor("HAWKS GOAL")
            tv.press(KeyEvent.KEYCODE_DPAD_DOWN) // the intermission show of the next slot
            waitFor(BREAK_ROTATION[1].title)
            tv.press(KeyEvent.KEYCODE_DPAD_RIGHT) // during the show: its next slot
            waitFor(BREAK_ROTATION[2].title)
            // UP and LEFT go back to back with no wait; only the penalty text that LEFT brings up
            // is awaited.
            tv.press(KeyEvent.KEYCODE_DPAD_UP)
            tv.press(KeyEvent.KEYCODE_DPAD_LEFT)
            waitFor("(2:00)") // the penalty call: a minor
            tv.press(KeyEvent.KEYCODE_MENU)
            waitFor("ARENA BIRTHDAY CELEBRATION") // the birthday wish
            tv.press(KeyEvent.KEYCODE_DPAD_CENTER) // dismisses it
            waitFor("12:34")
            tv.press(KeyEvent.KEYCODE_DPAD_CENTER) // then starts the clock
            // The lambda gives null until the saved state has clockRunning; each try first idles
            // the main looper so the save queued there can run.
            awaitValue {
                shadowOf(Looper.getMainLooper()).idle() // where the view model saves
                runBlocking { c.games.load("tv-keys")!!.state }.takeIf { it.clockRunning }
            }
        }
    }

    @Test
    fun withoutAGameIdTheLiveGameIsShown() {
        // No gameId extra: the activity has to find this saved game on its own.
        savedLiveGame("tv-live")
        tv().use { waitFor("HAWKS") }
    }

    @Test
    fun withoutAGameIdOrALiveGameTheShowcaseIsShown() {
        // With nothing saved, the board falls back to a showcase game showing ICE DOGS and stores
        // it under tv-live-showcase, which is checked after the scenario is closed.
        tv().use { waitFor("ICE DOGS") }
        assertTrue(runBlocking { c.games.load("tv-live-showcase") } != null)
    }

    @Test
    fun gameStateFromTheScorersLanSyncUpdatesTheBoard() {
        // Never saved here: the TV can learn of this game only from the LAN broadcast, and the
        // final load finds it in the TV's repository.
        val game = Game(
            id = "lan-game",
            home = Team(id = "lan-rays", name = "Rays"),
            away = Team(id = "lan-lynx", name = "Lynx"),
            homeRoster = emptyList(),
            awayRoster = emptyList(),
        )
        // A scope of the test's own for the scorer's sync, cancelled once the scenario is closed.
        val scope = CoroutineScope(Dispatchers.IO)
        // The scorer's sync, as its device's container builds it; the LAN host setting is 127.0.0.1.
        // Built first, so the TV's socket, bound after it on the shared port, is the one that receives.
        val scorer = LanScoreboardSync(app, scope, c.settings)
        tv().use {
            var sent = 0L
            // sent starts at 0, so the first pass broadcasts at once; after that the state goes
            // out again at most every 500 ms until RAYS shows, so a broadcast sent before the TV's
            // listener is up is repeated.
            waitFor("RAYS") {
                if (System.currentTimeMillis() - sent > 500) {
                    scorer.broadcastGameState(game, scored(game))
                    sent = System.currentTimeMillis()
                }
            }
            assertTrue(shown("LYNX"))
            // The received state is saved as well as drawn: the stored home score is the 3 from
            // scored().
            assertEquals(3, runBlocking { c.games.load("lan-game")!!.state.homeScore })
        }
        scope.cancel()
    }

    @Test
    fun testExtrasPlayThePenaltyThenTheIntermissionShow() {
        savedLiveGame("tv-extras")
        // Extras run the test overlays at launch, without keys: the penalty call first, then the
        // intermission show of slot 3.
        tv {
            putExtra("gameId", "tv-extras")
            putExtra("testPenalty", true)
            putExtra("testIntermission", true)
            putExtra("breakShowSlot", 3)
        }.use {
            waitFor("(2:00)")
            // Moves the test clock past the penalty overlay, which TvScoreboardContentTest shows
            // ending between 4,000 and 5,500 ms, so the intermission show follows.
            rule.mainClock.advanceTimeBy(5_100)
            waitFor("MAKE SOME NOISE") // slot 3's noise meter
        }
    }

    @Test
    fun birthdayExtrasShowTheWishAndSaveIt() {
        savedLiveGame("tv-birthday")
        tv {
            putExtra("gameId", "tv-birthday")
            putExtra("testBirthdayWish", true)
            putExtra("birthdayName", "Sam")
            putExtra("birthdayJersey", "12")
        }.use {
            // The name extra Sam is shown upper-cased between sparkles.
            waitFor("✨ SAM ✨")
            // Polls the settings until the saved wish carries the name from the extras, then
            // checks that the jersey extra was saved with it.
            val saved = awaitValue { runBlocking { c.settings.current().birthdayWish }.takeIf { it.recipientName == "Sam" } }
            assertEquals("12", saved.jerseyNumber)
        }
    }
}
