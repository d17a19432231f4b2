/*
 * Unit tests for the domain calculators and planners. Each test feeds hand-built model values or
 * SmallLeague fixtures into one object and asserts the whole result. Payroll, kitty, duty
 * rotation, reminder planning, the pre-game window and roles, RSVP headcount and player profiles
 * each get their own test, and no test shares state with another. calendarEvent is the only shared
 * helper, and by default it builds an upcoming Hawks game.
 */
package com.dordetor.domain.model

import com.dordetor.domain.SmallLeague
import com.dordetor.domain.SmallLeague.ann
import com.dordetor.domain.SmallLeague.bo
import com.dordetor.domain.SmallLeague.cy
import com.dordetor.domain.SmallLeague.hawks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CalculatorsTest {

    /**
     * Builds a Hawks away game with a locker room, a beer-duty name and counts of 3 undecided and
     * 9 confirmed. Only the id and the completed flag vary, which gives the reminder test one
     * upcoming event and one finished event.
     */
    private fun calendarEvent(id: String, completed: Boolean = false) = CalendarSyncEvent(
        id, hawks.id, hawks.name, "Wolves", "Fri 8:00 PM", "20261218T200000Z", "20261218T213000Z",
        "Centennial Arena", "100 Sample Rd", JerseyAssignment.AWAY_WHITE, "Room 4",
        beerDutyPlayerName = "Bo Hart", undecidedRsvpCount = 3, confirmedInCount = 9, isCompleted = completed,
    )

    @Test
    fun officialPayrollSumsAcceptedAndPendingSlots() {
        val ref = RegisteredOfficial("o1", "Rita Ref", "B-1", "Level 3", OfficialRole.REFEREE)
        val line = RegisteredOfficial("o2", "Lou Line", "B-2", "Level 2", OfficialRole.LINESMAN)
        // Local builder for one crew slot. Payout defaults to UNPAID, so only the slots given PAID
        // or APPROVED differ from it.
        fun slot(role: OfficialRole, who: RegisteredOfficial, resp: AssignmentResponseStatus, pay: OfficialPayoutStatus = OfficialPayoutStatus.UNPAID) =
            CrewSlotAssignment(role, role.label, who.id, who.name, who.badgeNumber, responseStatus = resp, payoutStatus = pay)
        // Two games. The referee accepts and is paid in the first and declines the second. The
        // linesman is pending in the first and, in the second, accepted and approved but not paid.
        val assignments = listOf(
            GameOfficialAssignment("a1", "g1", "Hawks vs Wolves", "A", "Fri", "Centennial", listOf(
                slot(OfficialRole.REFEREE, ref, AssignmentResponseStatus.ACCEPTED, OfficialPayoutStatus.PAID),
                slot(OfficialRole.LINESMAN, line, AssignmentResponseStatus.PENDING))),
            GameOfficialAssignment("a2", "g2", "Wolves vs Hawks", "A", "Sat", "Centennial", listOf(
                slot(OfficialRole.REFEREE, ref, AssignmentResponseStatus.DECLINED),
                slot(OfficialRole.LINESMAN, line, AssignmentResponseStatus.ACCEPTED, OfficialPayoutStatus.APPROVED))),
        )
        // Summaries come back in the order of the officials list, so the destructuring gives the
        // referee first and the linesman second.
        val (r, l) = OfficialPayrollCalculator.calculateSummaries(listOf(ref, line), assignments)
        // A declined slot counts only as declined, so the referee has one game, the accepted one.
        assertEquals(listOf(1, 1, 0, 1), listOf(r.refereeGames, r.acceptedGames, r.pendingGames, r.declinedGames))
        // The one accepted referee game earns 65, all of it marked paid, which leaves 0 owed.
        assertEquals(listOf(65.0, 65.0, 0.0), listOf(r.totalEarnedUsd, r.totalPaidUsd, r.unpaidBalanceUsd))
        // Accepted and pending slots both count, which gives the linesman 2 games.
        assertEquals(listOf(2, 1, 1, 0), listOf(l.linesmanGames, l.acceptedGames, l.pendingGames, l.declinedGames))
        // APPROVED is not PAID: still owed.
        assertEquals(listOf(90.0, 0.0, 90.0), listOf(l.totalEarnedUsd, l.totalPaidUsd, l.unpaidBalanceUsd))
    }

    @Test
    fun teamKittyCountsOnlyPaidEntriesOfTheTeam() {
        // Entry ids are built from the amount, so every entry here gets a distinct id. The team
        // defaults to Hawks.
        fun entry(type: KittyEntryType, usd: Double, paid: Boolean, team: Team = hawks) = TeamKittyLedgerEntry(
            "k$usd", team.id, team.name, ann.id, ann.name, entryType = type, description = type.label, amountUsd = usd,
            status = if (paid) KittyPaymentStatus.PAID else KittyPaymentStatus.UNPAID,
        )
        // The last entry belongs to Wolves, and its 50 must not reach the Hawks summary.
        val summary = TeamKittyCalculator.summarize(hawks.id, listOf(
            entry(KittyEntryType.BEER_DUTY_FINE, 10.0, paid = true),
            entry(KittyEntryType.LOCKER_ROOM_FINE, 5.0, paid = false),
            entry(KittyEntryType.INSTALLMENT_DUES, 100.0, paid = true),
            entry(KittyEntryType.SPARE_DROP_IN_CREDIT, 20.0, paid = false),
            entry(KittyEntryType.KITTY_CONTRIBUTION, 7.0, paid = true),
            entry(KittyEntryType.INSTALLMENT_DUES, 50.0, paid = true, team = SmallLeague.wolves),
        ))
        // 117 is the paid Hawks entries, 10 + 100 + 7. 25 is the unpaid 5 + 20. The next amounts
        // match the paid fine (10), the paid dues (100) and no paid spare credit (0).
        assertEquals(TeamKittySummary(hawks.id, 117.0, 25.0, 10.0, 100.0, 0.0), summary)
    }

    @Test
    fun dutyRotationContinuesAcrossGames() {
        // The roster has three players in order. Game 1 takes players 1 and 2, and game 2 takes
        // player 3 and wraps round to player 1, so the position carries on across games instead of
        // restarting.
        val duties = DutyRotationGenerator.generateInitialSchedule(
            hawks.id, hawks.name, SmallLeague.hawksRoster, listOf("g1" to "Wolves", "g2" to "Owls"))
        assertEquals(
            listOf(
                Triple("g1", LockerRoomDutyType.BEER_REFRESHMENTS, ann.id), Triple("g1", LockerRoomDutyType.LOCKER_ROOM_CLEANUP, bo.id),
                Triple("g2", LockerRoomDutyType.BEER_REFRESHMENTS, cy.id), Triple("g2", LockerRoomDutyType.LOCKER_ROOM_CLEANUP, ann.id),
            ),
            duties.map { Triple(it.gameId, it.dutyType, it.assignedPlayerId) }
        )
        assertEquals("duty_t-hawks_g1_BEER_REFRESHMENTS", duties[2].id)
        // An empty roster yields an empty schedule rather than an error.
        assertTrue(DutyRotationGenerator.generateInitialSchedule(hawks.id, hawks.name, emptyList(), listOf("g1" to "Wolves")).isEmpty())
    }

    @Test
    fun gameDayRemindersPerWindow() {
        // The active channel set is empty, yet every job still carries push notification, as
        // asserted below.
        val jobs = GameDayReminderPlanner.buildReminderJobs(
            listOf(calendarEvent("e1"), calendarEvent("e2", completed = true)),
            ReminderScheduleConfig(activeChannels = emptySet()))
        // The upcoming event gets the 48-hour and 6-hour jobs and the completed event gets only
        // the post-game job. Each id joins the window and the event id.
        assertEquals(listOf("rem_48h_e1", "rem_6h_e1", "rem_post_e2"), jobs.map { it.id })
        assertTrue(jobs.all { it.channels == listOf(ReminderDeliveryChannel.PUSH_NOTIFICATION) })
        // The 48-hour RSVP job summarises the event's 3 undecided and 9 confirmed counts.
        assertEquals("3 Undecided Skaters (9 Confirmed In)", jobs[0].recipientSummary)
        // The 6-hour preview ends with the jersey, the locker room and the beer-duty name, joined
        // by bullets.
        assertTrue(jobs[1].messagePreview.endsWith("⚪ Away White Jersey • Room 4 • 🍺 Beer Duty: Bo Hart."))
        // The post-game job for the completed event is already marked SENT.
        assertEquals(ReminderStatus.SENT, jobs[2].status)

        // With the 48-hour nudge and the recap turned off, only the upcoming event's 6-hour job is
        // left, and the completed event gets none.
        val only6h = GameDayReminderPlanner.buildReminderJobs(listOf(calendarEvent("e1"), calendarEvent("e2", true)),
            ReminderScheduleConfig(enable48HourRsvpNudge = false, enablePostGameThreeStarsRecap = false))
        assertEquals(listOf(ReminderTimingWindow.PRE_GAME_6H), only6h.map { it.timingWindow })
    }

    @Test
    fun preGameReminderWindowAndRoles() {
        // Times are epoch milliseconds, and min is one minute.
        val now = 1_000_000_000L
        val min = 60_000L
        // A start 60 or 45 minutes ahead counts, 30 minutes ahead does not, and a start in the
        // past does not either.
        assertTrue(PreGameReminderEvaluator.isWithinOneHourWindow(now + 60 * min, now))
        assertTrue(PreGameReminderEvaluator.isWithinOneHourWindow(now + 45 * min, now)) // bounds inclusive
        assertFalse(PreGameReminderEvaluator.isWithinOneHourWindow(now + 30 * min, now))
        assertFalse(PreGameReminderEvaluator.isWithinOneHourWindow(now - 60 * min, now))

        // Helper that fixes the home team to t-hawks and the away team to t-wolves.
        fun roles(team: String?, r: List<String>, pos: Position? = null, ref: Boolean = false) =
            PreGameReminderEvaluator.resolveScheduledRoles(team, "t-hawks", "t-wolves", r, pos, isAssignedReferee = ref)
        // Team ids match regardless of case, and a goalie position gives GOALIE instead of PLAYER.
        assertEquals(listOf(ScheduledParticipantRole.GOALIE), roles("T-HAWKS", emptyList(), Position.G))
        assertEquals(listOf(ScheduledParticipantRole.PLAYER), roles("t-wolves", emptyList()))
        // A Timekeeper role maps to SCOREKEEPER. The result comes out as scorekeeper, referee,
        // coach, not in the order the roles were given.
        assertEquals(listOf(ScheduledParticipantRole.SCOREKEEPER, ScheduledParticipantRole.REFEREE, ScheduledParticipantRole.COACH),
            roles("t-wolves", listOf("Coach", "Timekeeper"), ref = true))
        // A team that is on neither side gets no roles, even when role names are given.
        assertEquals(emptyList<ScheduledParticipantRole>(), roles("t-owls", listOf("Coach", "Player")))
    }

    @Test
    fun rsvpHeadcountCombinesAnswersWithRosterStatus() {
        // Adds one suspended player and two scratched players, each a copy of a skater under a new
        // id.
        val players = SmallLeague.hawksRoster + listOf(
            ann.copy(id = "h4", rosterStatus = PlayerRosterStatus.SUSPENDED),
            ann.copy(id = "h5", rosterStatus = PlayerRosterStatus.SCRATCH),
            ann.copy(id = "h6", rosterStatus = PlayerRosterStatus.SCRATCH),
        )
        // The answers are an injury, an IN that overrides a scratch, and an IN from an id that is
        // not on the roster, which is ignored.
        val rsvps = listOf(
            GameRsvp("g1", bo.id, PlayerRsvpStatus.INJURED, null, 1L),
            GameRsvp("g1", "h6", PlayerRsvpStatus.IN, "can make it", 2L), // an answer overrides the roster status
            GameRsvp("g1", "stranger", PlayerRsvpStatus.IN, null, 3L),
        )
        // Skaters in are 2: the active skater with no answer plus the scratch who answered IN. The
        // goalie with no answer counts as in. Out is the scratch who gave no answer, injured comes
        // from the answer, and suspended comes from the roster status.
        assertEquals(RsvpHeadcount(skatersIn = 2, goaliesIn = 1, outCount = 1, injuredCount = 1, suspendedCount = 1),
            RsvpHeadcount.calculate(players, rsvps))
    }

    @Test
    fun playerProfileFromSeasonGames() {
        // One finished game and one never played. The unplayed game is left in its initial state
        // and does not add to games played.
        val (game, state) = SmallLeague.finalGame()
        val unplayed = SmallLeague.game("g0").let { it to GameState.initial(it) }
        val profile = PlayerProfileBuilder.build(ann, hawks.name, listOf(unplayed, game to state), includeHistoricalCareerBaseline = false)
        val season = profile.currentSeason
        // The season line is 1 game, 2 goals, 0 assists, +1 and 3 shots on goal.
        assertEquals(listOf(1, 2, 0, 1, 3), listOf(season.gamesPlayed, season.goals, season.assists, season.plusMinus, season.sog))
        assertEquals(listOf(1, 1), listOf(season.faceoffsWon, season.faceoffsTaken))
        val log = profile.gameLogs.single()
        // The badge is the result from the player's team's side, and the star rank is 1.
        assertEquals("W 2-1" to 1, log.resultBadge to log.starRank) // recommended first star
        // The 3 shots split into 2 from the slot, none from the point and 1 from the perimeter.
        assertEquals(listOf(2, 0, 1), listOf(profile.slotShots, profile.pointShots, profile.perimeterShots))
        // With the historical baseline left out, the history holds only the current season.
        assertEquals(1, profile.multiSeasonHistory.size)
        assertEquals(listOf(TrophyBadgeType.FIRST_STAR, TrophyBadgeType.THREE_STAR_HONOREE),
            profile.trophies.filter { it.unlocked }.map { it.type })

        // The same final seen by the goalie: 1 shot against, no saves and 1 goal against, so the
        // game is not a shutout.
        val goalie = PlayerProfileBuilder.build(cy, hawks.name, listOf(game to state), includeHistoricalCareerBaseline = false)
        assertEquals(listOf(1, 1, 0, 1), goalie.currentSeason.let { listOf(it.gamesPlayed, it.shotsAgainst, it.saves, it.goalsAgainst) })
        assertFalse(goalie.gameLogs.single().shutout)
    }
}
