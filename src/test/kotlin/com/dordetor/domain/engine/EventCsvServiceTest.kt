/*
 * Checks that EventCsvService writes game events as CSV rows keyed by jersey number and reads them
 * back into CsvEventRow values. It also checks that undone events are dropped, that the clock is
 * formatted, and that the blank template parses with loose team, kind and outcome spellings.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.SmallLeague
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertEquals
import org.junit.Test

class EventCsvServiceTest {

    @Test
    fun exportsGameEventsByJerseyAndReadsThemBack() {
        val (game, state) = SmallLeague.finalGame()
        // The rosters are passed so that player ids can be written as jersey numbers.
        val csv = EventCsvService.exportGameEventsAsCsv(state.events, game.homeRoster, game.awayRoster)
        // Only the six play events become rows; period start, endGame and finalize are not
        // exported. The clock never ran, so every row shows 20:00.
        assertEquals(
            listOf(
                EventCsvService.CSV_HEADER,
                "1,20:00,HOME,FACEOFF,9,,,,,,,19",
                "1,20:00,HOME,SHOT,9,,,,,,ON_GOAL,",
                "1,20:00,HOME,GOAL,9,12,,,,,,",
                "1,20:00,AWAY,PENALTY,4,,,MINOR,Tripping,2,,",
                "1,20:00,HOME,GOAL,9,,,,,,,",
                "1,20:00,AWAY,GOAL,19,,,,,,,",
            ),
            csv.trimEnd().lines()
        )

        val rows = EventCsvService.parseCsv(csv)
        assertEquals(listOf("FACEOFF", "SHOT", "GOAL", "PENALTY", "GOAL", "GOAL"), rows.map { it.eventType })
        // The leading columns are period, clock, side, type, scorer number and primary assist
        // number.
        assertEquals(CsvEventRow(1, "20:00", TeamSide.HOME, "GOAL", 9, 12), rows[2])
        assertEquals(Triple(PenaltyKind.MINOR, "Tripping", 2), rows[3].let { Triple(it.penaltyKind, it.penaltyInfraction, it.penaltyMinutes) })
        // The faceoff loser, Dan (19), is read from the last column.
        assertEquals(19, rows[0].loserPlayerNumber)
    }

    @Test
    fun exportSkipsUndoneEventsAndFormatsClock() {
        val (game, state) = SmallLeague.finalGame()
        // The penalty clock of 754_999 ms is 12 min 34.999 s and is shown as 12:34, so the
        // fraction of a second is dropped, not rounded.
        val events = state.events.map {
            when (it.payload) {
                is EventPayload.Shot -> it.copy(undone = true)
                is EventPayload.Penalty -> it.copy(clockRemainingMs = 754_999L)
                else -> it
            }
        }
        val lines = EventCsvService.exportGameEventsAsCsv(events, game.homeRoster, game.awayRoster).lines()
        assertEquals(0, lines.count { ",SHOT," in it })
        assertEquals("1,12:34,AWAY,PENALTY,4,,,MINOR,Tripping,2,,", lines.single { ",PENALTY," in it })
    }

    @Test
    fun templateParsesWithKindsOutcomesAndTeams() {
        // The appended rows spell the team in lower case and the outcome as "blocked", which maps
        // to ShotOutcome.BLOCK.
        val rows = EventCsvService.parseCsv(
            EventCsvService.generateBlankTemplate() +
                "2,03:00,away,PENALTY,5,,,GAME_MISCONDUCT,Abuse,10,,\n" +
                "2,02:00,A,SHOT,5,,,,,,blocked,\n"
        )
        // The count is the template's four example rows plus the two appended lines.
        assertEquals(6, rows.size) // header and # comments skipped
        assertEquals(listOf("GOAL", "PENALTY", "SHOT", "FACEOFF"), rows.take(4).map { it.eventType })
        assertEquals(TeamSide.AWAY to PenaltyKind.GAME_MISCONDUCT, rows[4].team to rows[4].penaltyKind)
        assertEquals(ShotOutcome.BLOCK, rows[5].shotOutcome)
    }
}
