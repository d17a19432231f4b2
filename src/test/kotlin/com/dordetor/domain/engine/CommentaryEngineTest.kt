/*
 * Checks the text and highlight flag that CommentaryEngine.generate produces for each event of the
 * SmallLeague game, plus the overtime label, the empty-net goalie, unknown shooters and events
 * that yield no line.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.SmallLeague
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentaryEngineTest {

    @Test
    fun describesTheGameFeed() {
        val (game, state) = SmallLeague.finalGame()
        // mapNotNull drops events that have no commentary; here all nine events (period start, six
        // plays, endGame and finalize) produce a line.
        val feed = state.events.mapNotNull { CommentaryEngine.generate(it, game, state) }
        // Every goal line reads HAW 2, WOL 1 because each call is given the same final state;
        // endGame and finalize each yield the final-score line.
        assertEquals(
            listOf(
                "Puck drop for P1! Game is underway with 20:00 on the clock.",
                "Faceoff controlled by Hawks.",
                "Shot on goal by #9 Ann Hill from the Slot / High Danger, turned aside by the goalie.",
                "🚨 GOAL! Hawks scores! #9 Ann Hill from the Slot / High Danger (Assists: #12 Bo Hart). Score: HAW 2, WOL 1.",
                "\u2696\ufe0f PENALTY: Wolves \u2014 #4 Eli Ward gets 2 min for Tripping.",
                "🚨 GOAL! Hawks scores! #9 Ann Hill [POWER PLAY]. Score: HAW 2, WOL 1.",
                "🚨 GOAL! Wolves scores! #19 Dan West. Score: HAW 2, WOL 1.",
                "Game Final! Final Score: Hawks 2, Wolves 1.",
                "Game Final! Final Score: Hawks 2, Wolves 1.",
            ),
            feed.map { it.text }
        )
        assertEquals(state.events.first().id, feed.first().id)
        // Only the period start, the three goals and the two final lines are highlights.
        assertEquals(listOf(true, false, false, true, false, true, true, true, true), feed.map { it.isHighlight })
    }

    @Test
    fun overtimeLabelUnknownPlayersAndSilentEvents() {
        val (game, state) = SmallLeague.finalGame()
        // Every made-up event uses a clock of 42_000 ms, which is shown as 0:42.
        fun say(period: Int, payload: EventPayload) =
            CommentaryEngine.generate(Event("e", period = period, clockRemainingMs = 42_000L, payload = payload), game, state)?.text
        // Period 4 is labelled OT rather than P4.
        assertEquals("Puck drop for OT! Game is underway with 0:42 on the clock.", say(4, EventPayload.PeriodStart(4)))
        assertEquals("Goalie change for Wolves: Empty Net now in goal.", say(3, EventPayload.GoalieChange(TeamSide.AWAY, null)))
        // The shooter id matches no roster player, so the line falls back to naming the team's
        // shooter.
        assertTrue(say(3, EventPayload.ShootoutAttempt(TeamSide.HOME, "nobody", null, scored = true))!!
            .startsWith("🎯 Shootout GOAL! Hawks shooter scores"))
        // Clock starts and notes return null, so they never reach the feed.
        assertNull(say(3, EventPayload.ClockStart))
        assertNull(say(3, EventPayload.SetNote("x")))
    }
}
