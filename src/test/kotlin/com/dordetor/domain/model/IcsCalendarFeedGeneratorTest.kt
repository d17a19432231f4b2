/*
 * Tests IcsCalendarFeedGenerator's iCalendar text and subscription links using one upcoming Hawks
 * event. The content is split on CRLF, the line ending iCalendar uses, and lines are matched
 * whole. Any change to the escaping, the wording or the line order of the alarms therefore breaks
 * these tests.
 */
package com.dordetor.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IcsCalendarFeedGeneratorTest {

    /**
     * The address contains commas, which the LOCATION and DESCRIPTION lines must escape.
     * sequenceRevision 2 must show up as the SEQUENCE value.
     */
    private val upcoming = CalendarSyncEvent(
        id = "e1", teamId = "t-hawks", teamName = "Hawks", opponentName = "Wolves",
        gameDateTimeLabel = "Fri 8:00 PM", startIsoUtc = "20261218T200000Z", endIsoUtc = "20261218T213000Z",
        rinkName = "Centennial Arena", rinkAddress = "100 Sample Rd, Springfield", jerseyAssignment = JerseyAssignment.HOME_DARK,
        lockerRoomNumber = "Room 4", beerDutyPlayerName = "Bo Hart", sequenceRevision = 2,
    )

    @Test
    fun writesCalendarWithEventsAndAlarms() {
        val ics = IcsCalendarFeedGenerator.generateIcsContent("t-hawks", "Hawks", listOf(upcoming))
        val lines = ics.split("\r\n")
        assertEquals("BEGIN:VCALENDAR", lines.first())
        // The output ends with CRLF after END:VCALENDAR, so the split leaves an empty last
        // element.
        assertEquals(listOf("END:VCALENDAR", ""), lines.takeLast(2))
        // The UID joins the event id and the team id.
        assertTrue("UID:e1@t-hawks.rinkfeed.example" in lines)
        assertTrue("SEQUENCE:2" in lines)
        assertTrue("DTSTART:20261218T200000Z" in lines)
        assertTrue("SUMMARY:Hawks vs Wolves (Home Dark Jersey • Room 4)" in lines)
        // Commas escaped per iCalendar text rules.
        assertTrue("LOCATION:Centennial Arena\\, 100 Sample Rd\\, Springfield (Room 4)" in lines)
        // There is one alarm 48 hours before the start and one 6 hours before it, in that order.
        assertEquals(listOf("TRIGGER:-PT48H", "TRIGGER:-PT6H"), lines.filter { it.startsWith("TRIGGER:") })
        // Parts are separated by the iCalendar newline escape (backslash + n), not by an escaped backslash.
        assertEquals(
            "DESCRIPTION:Matchup: Hawks vs Wolves (Fri 8:00 PM)\\nJersey Color: ⚫ Home Dark Jersey\\nLocker Room: Room 4" +
                "\\nRink: Centennial Arena — 100 Sample Rd\\, Springfield\\nBeer / Refreshment Duty: Bo Hart",
            lines.single { it.startsWith("DESCRIPTION:Matchup") }
        )
    }

    @Test
    fun completedGameAddsScoreAndStars() {
        // A null beerDutyPlayerName drops the duty part, so the final score comes straight after
        // the rink.
        val done = upcoming.copy(id = "e2", isCompleted = true, finalScoreSummary = "Hawks 2-1", threeStarsSummary = "Ann; Bo", beerDutyPlayerName = null)
        val description = IcsCalendarFeedGenerator.generateIcsContent("t-hawks", "Hawks", listOf(done))
            .split("\r\n").single { it.startsWith("DESCRIPTION:Matchup") }
        // Semicolons are escaped as well as commas.
        assertEquals("\\nFinal Score: Hawks 2-1\\nThree Stars: Ann\\; Bo", description.substringAfter("Springfield"))
    }

    @Test
    fun subscriptionLinksCleanTheHost() {
        // The host comes with a trailing slash and a space, and both are removed before the paths
        // are appended.
        val links = IcsCalendarFeedGenerator.buildSubscriptionLinks("t-hawks", "Hawks", "p1", "https://feed.local/ ")
        assertEquals("webcal://feed.local/api/calendar/t-hawks.ics", links.teamWebcalUrl)
        assertEquals("webcal://feed.local/api/calendar/t-hawks/player/p1.ics", links.personalWebcalUrl)
        // The Google link carries the team webcal URL, percent-encoded, as its cid parameter.
        assertEquals("https://calendar.google.com/calendar/r?cid=webcal%3A%2F%2Ffeed.local%2Fapi%2Fcalendar%2Ft-hawks.ics", links.googleCalendarAddUrl)
        // Spaces in the calendar name are encoded as plus signs.
        assertTrue(links.outlookCalendarAddUrl.endsWith("&name=DordeTor+-+Hawks"))
        // A blank player id gives no personal link.
        assertNull(IcsCalendarFeedGenerator.buildSubscriptionLinks("t-hawks", "Hawks", " ").personalWebcalUrl)
    }
}
