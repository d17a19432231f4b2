/*
 * Drives DefaultGameEngine through scoring, penalties, the clock, periods, overtime, the shootout,
 * edits and finalization on a small Owls-versus-Hawks game. Each test gets a fresh engine with
 * period 1 already started. Engine commands return a Result wrapping the new state, and tests
 * check either that result or state(). testGame and player are internal so that other tests in
 * this package reuse the same rosters.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Ids take the form team-number, such as h-9, names the form "h 9", and the position defaults to
 * F.
 */
internal fun player(team: String, n: Int, pos: Position = Position.F) = Player("$team-$n", team, n, "$team $n", pos)

/**
 * Each side lists one goalie first: h-1 for the Owls and a-30 for the Hawks.
 */
internal fun testGame(id: String = "g1") = Game(
    id = id,
    home = Team("h", "Owls"),
    away = Team("a", "Hawks"),
    homeRoster = listOf(player("h", 1, Position.G), player("h", 9), player("h", 10), player("h", 4, Position.D)),
    awayRoster = listOf(player("a", 30, Position.G), player("a", 7), player("a", 8)),
)

class GameEngineTest {
    // JUnit creates a new instance per test, so each test starts from its own engine with period 1
    // begun.
    private val engine = DefaultGameEngine(testGame()).apply { startPeriod(1) }

    @Test
    fun goalRecordsScorerAssistsStrengthAndGoalie() {
        // The arguments after the scorer are the primary and secondary assists.
        val s = engine.goal(TeamSide.HOME, "h-9", "h-10", "h-4").getOrThrow()
        assertEquals(1, s.homeScore)
        val goal = s.events.last().payload as EventPayload.Goal
        assertEquals("h-9", goal.scorerId)
        assertEquals("h-10", goal.primaryAssistId)
        assertEquals("h-4", goal.secondaryAssistId)
        assertEquals(Strength.EVEN, goal.strength)
        // The away goalie comes from the roster even though no goalie change was recorded.
        assertEquals("a-30", goal.againstGoalieId)
        // The sequence is 2 because the period start took 1.
        assertEquals(2, s.events.last().sequence)
    }

    @Test
    fun penaltyRunsDownWithClockAndPowerPlayGoalEndsMinor() {
        // A minor lasts 120_000 ms.
        engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a-7")
        engine.startClock()
        // The penalty and the game clock both run down by the same 30 s, so the penalty goes from
        // 120_000 to 90_000 ms.
        engine.tick(30_000)
        val pen = engine.state().activePenalties.single()
        assertEquals(90_000, pen.remainingMs)
        assertEquals(20 * 60_000L - 30_000, engine.state().clockRemainingMs)
        assertEquals(Strength.POWER_PLAY, engine.state().strengthFor(TeamSide.HOME))

        val s = engine.goal(TeamSide.HOME, "h-9").getOrThrow()
        // The goal is tagged power play because the Hawks were a skater short.
        assertEquals(Strength.POWER_PLAY, (s.events.last().payload as EventPayload.Goal).strength)
        assertTrue("minor washed by the power-play goal", s.activePenalties.isEmpty())
    }

    @Test
    fun powerPlayGoalEndsOnlyTheCurrentMinorOfADoubleMinor() {
        // A double minor totals 240_000 ms.
        engine.penalty(TeamSide.AWAY, PenaltyKind.DOUBLE_MINOR, "a-7")
        engine.startClock()
        engine.tick(30_000)
        engine.goal(TeamSide.HOME, "h-9")
        // After 30 s, 210_000 ms were left; the goal ends the running minor's last 90_000 ms and
        // leaves the second minor's full 120_000 ms.
        assertEquals(120_000L, engine.state().activePenalties.single().remainingMs)
    }

    @Test
    fun clockCorrectionLeavesAPendingPenaltyAlone() {
        engine.startClock()
        // With delayed = true, the penalty stays pending while play goes on.
        engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a-7", delayed = true)
        // The clock is corrected by 60 s, yet the pending penalty keeps all 120_000 ms.
        engine.setClock(19 * 60_000L)
        assertEquals(120_000L, engine.state().activePenalties.single().remainingMs)
    }

    @Test
    fun penaltyExpiresWhenItsTimeRunsOut() {
        engine.penalty(TeamSide.HOME, PenaltyKind.MINOR, "h-9")
        engine.startClock()
        // Exactly 120_000 ms of play uses up the whole minor.
        engine.tick(120_000)
        assertTrue(engine.state().activePenalties.isEmpty())
        assertTrue(engine.state().events.any { it.payload is EventPayload.PenaltyExpire })
        // Undoing the expiry brings the penalty back with no time left, not with its full two minutes.
        assertEquals(listOf(0L), engine.undoLast().getOrThrow().activePenalties.map { it.remainingMs })
    }

    @Test
    fun majorIsNotWashedAndShortHandedGoalKeepsIt() {
        engine.penalty(TeamSide.AWAY, PenaltyKind.MAJOR, "a-7")
        // A power-play goal against a major leaves the major in place.
        engine.goal(TeamSide.HOME, "h-9")
        assertEquals(1, engine.state().activePenalties.size)
        // The Hawks score while short a skater, and that goal does not end their own major either.
        val sh = engine.goal(TeamSide.AWAY, "a-8").getOrThrow()
        assertEquals(Strength.SHORT_HANDED, (sh.events.last().payload as EventPayload.Goal).strength)
        assertEquals(1, sh.activePenalties.size)
    }

    @Test
    fun offsettingMinorsCreateNoPowerPlay() {
        engine.penalty(TeamSide.HOME, PenaltyKind.MINOR, "h-9")
        engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a-7")
        // One minor per side leaves both teams at equal strength.
        assertEquals(Strength.EVEN, engine.state().strengthFor(TeamSide.HOME))
    }

    @Test
    fun shotsFaceoffsTimeoutsAndGoalieChanges() {
        engine.shot(TeamSide.AWAY, "a-7", ShotOutcome.ON_GOAL)
        engine.faceoff(TeamSide.HOME, "h-10", "a-8")
        // One timeout leaves the Owls with 0, so a second timeout is refused.
        engine.timeout(TeamSide.HOME)
        assertEquals(0, engine.state().homeTimeoutsLeft)
        assertTrue("no timeouts left", engine.timeout(TeamSide.HOME).isFailure)

        // A null goalie pulls the Hawks' goalie, so the next Owls goal counts as empty net.
        engine.changeGoalie(TeamSide.AWAY, null)
        val en = engine.goal(TeamSide.HOME, "h-9").getOrThrow().events.last().payload as EventPayload.Goal
        assertTrue(en.emptyNet)
        assertNull(en.againstGoalieId)

        // StatsProjector rebuilds totals from the event list alone, giving here 1 away shot on
        // goal and 1 home faceoff win.
        val box = StatsProjector.project(testGame(), engine.state().events)
        assertEquals(1, box.away.shotsOnGoal)
        assertEquals(1, box.home.faceoffWins)
    }

    @Test
    fun periodsOvertimeAndShootout() {
        // Each period is ended before the next one starts; after period 3, startOvertime opens
        // period 4.
        engine.endPeriod()
        engine.startPeriod(2); engine.endPeriod()
        engine.startPeriod(3); engine.endPeriod()
        val ot = engine.startOvertime().getOrThrow()
        assertEquals(4, ot.period)
        assertEquals(GamePhase.OVERTIME, ot.phase)
        // The overtime clock is 5 min, which is 300_000 ms.
        assertEquals(5 * 60_000L, ot.clockRemainingMs)

        // Shootout attempts are rejected until startShootout is called.
        assertTrue("attempt before the shootout", engine.shootoutAttempt(TeamSide.HOME, "h-9", true).isFailure)
        engine.startShootout()
        // Home scores on attempts 0 and 1 and misses attempt 2; away misses all three, so home
        // wins the shootout 2-0.
        repeat(3) { i ->
            engine.shootoutAttempt(TeamSide.HOME, "h-9", i < 2)
            engine.shootoutAttempt(TeamSide.AWAY, "a-7", false)
        }
        assertEquals(TeamSide.HOME, engine.state().shootoutWinner)
        // The shootout win adds one goal to the displayed score only, while the recorded home
        // score stays 0.
        assertEquals(1, engine.state().displayHomeScore)
        assertEquals(0, engine.state().homeScore)
    }

    @Test
    fun setPeriodRewritesTheCurrentPeriodStart() {
        engine.endPeriod(); engine.startPeriod(2)
        // setPeriod changes the current period start instead of adding a new one, so the starts
        // read 1 and 3.
        assertEquals(3, engine.setPeriod(3).getOrThrow().period)
        val starts = engine.state().events.map { it.payload }.filterIsInstance<EventPayload.PeriodStart>()
        assertEquals(listOf(1, 3), starts.map { it.periodNumber })
    }

    @Test
    fun suddenDeathOvertimeGoalEndsTheGame() {
        engine.startOvertime()
        // The overtime goal ends the game and sends it to review.
        assertEquals(GameStatus.IN_REVIEW, engine.goal(TeamSide.AWAY, "a-7").getOrThrow().status)
        // Under running time the clock stops too, so nothing keeps ticking during the review.
        val running = DefaultGameEngine(testGame().copy(rules = testGame().rules.copy(stopTime = false))).apply { startPeriod(1) }
        running.startOvertime(); running.startClock()
        assertFalse(running.goal(TeamSide.HOME, "h-9").getOrThrow().clockRunning)
    }

    @Test
    fun undoRedoEditAndDelete() {
        engine.goal(TeamSide.HOME, "h-9")
        engine.goal(TeamSide.AWAY, "a-7")
        // Undo removes the away goal, leaving the away score at 0, and redo puts it back.
        assertEquals(0, engine.undoLast().getOrThrow().awayScore)
        assertTrue(engine.canRedo())
        assertEquals(1, engine.redoLast().getOrThrow().awayScore)

        val awayGoal = engine.state().events.last()
        // Editing turns the away goal into a home goal by h-10, so the score is recomputed as home
        // 2, away 0.
        val edited = engine.updateEvent(awayGoal.id, EventPayload.Goal(TeamSide.HOME, "h-10")).getOrThrow()
        assertEquals(2, edited.homeScore)
        assertEquals(0, edited.awayScore)

        // Deleting the edited goal leaves only the first home goal.
        val deleted = engine.deleteEvent(awayGoal.id).getOrThrow()
        assertEquals(1, deleted.homeScore)
        // An unknown event id fails rather than doing nothing.
        assertTrue(engine.deleteEvent("nope").isFailure)
    }

    @Test
    fun finalGameRejectsEventsUntilReopened() {
        engine.endGame()
        // finalize after endGame locks the game against new and changed events.
        engine.finalize()
        assertTrue(engine.goal(TeamSide.HOME, "h-9").isFailure)
        assertTrue(engine.deleteEvent(engine.state().events.first().id).isFailure)
        // reopen sends the game back to review, where events are accepted again.
        assertEquals(GameStatus.IN_REVIEW, engine.reopen().getOrThrow().status)
        assertFalse(engine.goal(TeamSide.HOME, "h-9").isFailure)
    }
}
