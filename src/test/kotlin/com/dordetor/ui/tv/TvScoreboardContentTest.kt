/*
 * Renders TvScoreboardContent directly, with no activity or view model, for a fixed Sharks v Bears
 * game whose state is LIVE in period 2 at 12:34 with the score 3 - 1. Each test passes that state,
 * a ScoreboardSnapshot built from it and a default BirthdayWishConfig. The timing tests turn off
 * the main clock's auto-advance and step it by hand to find when the penalty, goal and
 * intermission overlays start and end.
 */
package com.dordetor.ui.tv

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class TvScoreboardContentTest {
    @get:Rule(order = 0) val loopback = LoopbackOnly()
    /**
     * Unlike the activity test's empty rule, this one hosts setContent in an activity of its own.
     */
    @get:Rule(order = 1) val rule = createComposeRule()

    private val game = Game(
        id = "g1",
        home = Team(id = "h", name = "Sharks"),
        away = Team(id = "a", name = "Bears"),
        homeRoster = emptyList(),
        awayRoster = emptyList(),
    )
    /**
     * 754_000 ms is shown as 12:34; copy keeps every other field GameState.initial gives.
     */
    private val live = GameState.initial(game).copy(
        status = GameStatus.LIVE,
        period = 2,
        clockRemainingMs = 754_000L,
        homeScore = 3,
        awayScore = 1,
    )

    @Test
    fun boardShowsTeamsScorePeriodAndClock() {
        rule.setContent { TvScoreboardContent(game, live, ScoreboardSnapshot.from(live), BirthdayWishConfig()) }
        rule.onNodeWithText("SHARKS").assertExists()
        rule.onNodeWithText("BEARS").assertExists()
        // onNodeWithText matches whole texts and needs exactly one node, so "3" neither matches
        // inside "12:34" nor may appear twice.
        rule.onNodeWithText("3").assertExists()
        rule.onNodeWithText("P2").assertExists()
        rule.onNodeWithText("12:34").assertExists()
    }

    @Test
    fun testPenaltyOverlayCallsBackWhenItEnds() {
        var ended = false
        rule.mainClock.autoAdvance = false
        rule.setContent {
            TvScoreboardContent(
                game, live, ScoreboardSnapshot.from(live), BirthdayWishConfig(),
                showTestPenalty = true,
                onTestPenaltyComplete = { ended = true },
            )
        }
        // Still running at 4,000 ms and ended with its callback by 5,500 ms, so the overlay lasts
        // more than 4 s and at most 5.5 s.
        rule.mainClock.advanceTimeBy(4_000)
        assertFalse(ended)
        rule.mainClock.advanceTimeBy(1_500)
        assertTrue(ended)
    }

    @Test
    fun goalRecordedWhileTheBoardIsUpPlaysOnceThenTheBoardReturns() {
        // Held in Compose state, so writing it recomposes the content.
        val state = mutableStateOf(live)
        rule.mainClock.autoAdvance = false
        rule.setContent { TvScoreboardContent(game, state.value, ScoreboardSnapshot.from(state.value), BirthdayWishConfig()) }
        // A first frame with the existing score and no events plays no goal.
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("SHARKS GOAL").assertDoesNotExist()

        rule.runOnUiThread {
            // A new Goal event and the score it produces, written on the UI thread.
            state.value = live.copy(
                homeScore = 4,
                events = listOf(Event(id = "e1", sequence = 1, payload = EventPayload.Goal(team = TeamSide.HOME))),
            )
        }
        // waitForIdle lets the content recompose; 100 ms of test time then lets the overlay
        // appear.
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("SHARKS GOAL").assertExists()

        // 5,600 ms after the event the overlay is gone although the event is still in the list, so
        // it played once, and the board shows the new score 4.
        rule.mainClock.advanceTimeBy(5_500)
        rule.onNodeWithText("SHARKS GOAL").assertDoesNotExist()
        rule.onNodeWithText("4").assertExists()
    }

    @Test
    fun intermissionShowsTheSlotsBreakShowAndMovesOnEvery15Seconds() {
        rule.mainClock.autoAdvance = false
        rule.setContent {
            TvScoreboardContent(
                game, live, ScoreboardSnapshot.from(live), BirthdayWishConfig(),
                showTestIntermission = true,
                testIntermissionTriggerCount = 0,
            )
        }
        // With a trigger count of 0, the chuck-a-puck toss is the show on the first frame.
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("🎯 CHUCK-A-PUCK TOSS!!!").assertExists()

        // Just past one DEFAULT_INTERMISSION_SWITCH_MS, the ice curling bowl has replaced it.
        rule.mainClock.advanceTimeBy(DEFAULT_INTERMISSION_SWITCH_MS + 100)
        rule.onNodeWithText("🎯 CHUCK-A-PUCK TOSS!!!").assertDoesNotExist()
        rule.onNodeWithText("🥌 ICE CURLING BOWL!!!").assertExists()
    }
}
