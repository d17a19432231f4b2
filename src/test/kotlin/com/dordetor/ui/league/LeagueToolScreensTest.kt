/*
 * Drives five league-tool screens under Robolectric through the Compose test rule. Each test
 * builds an app container with appContainer() and shows one screen over it with showInApp. It then
 * taps and types into nodes found by test tag or text, and reads the outcome back from the
 * repositories' state flows rather than from the screen, except where a summary node is asserted.
 * The referee and duty tests rely on data the container already holds (games assign_1 and
 * assign_2, the named officials, the calendar events), so their expected names, counts and amounts
 * follow from that data.
 */
package com.dordetor.ui.league

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dordetor.domain.model.AssignmentResponseStatus
import com.dordetor.domain.model.ChatChannel
import com.dordetor.domain.model.KittyEntryType
import com.dordetor.domain.model.OfficialPayoutStatus
import com.dordetor.domain.model.OfficialPayrollCalculator
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RegistrationPaymentStatus
import com.dordetor.domain.model.ReminderStatus
import com.dordetor.domain.model.SparePaymentStatus
import com.dordetor.domain.model.SubCalloutStatus
import com.dordetor.data.appContainer
import com.dordetor.ui.await
import com.dordetor.ui.rec.CalendarSyncQuickSheetDialog
import com.dordetor.ui.rec.LockerRoomDutyScreen
import com.dordetor.ui.rec.SpareMarketplaceScreen
import com.dordetor.ui.registration.LeagueRegistrationScreen
import com.dordetor.ui.support.showInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h2400dp")
class LeagueToolScreensTest {
    /**
     * Hosts the composition; each test calls showInApp on it exactly once, before any node lookup.
     */
    @get:Rule val rule = createComposeRule()

    @Test
    fun refereeAssignorAssignsAcceptsDeclinesAutoFillsAndPaysWithPayrollTotals() {
        val c = appContainer()
        val repo = c.refereeAssignor
        // Reads the current crew slot i of one game from the repository; single throws if the game
        // id is missing or repeated. Tags below are built as action, game id and slot index, so
        // slot("assign_2", 2) is the slot that assign_assign_2_2 acted on.
        fun slot(game: String, i: Int) = repo.assignments.value.single { it.id == game }.crewSlots[i]
        rule.showInApp(c) { RefereeAssignorScreen({}, repo) }

        // Opens the picker for slot 2 of assign_2; picking a row assigns that official but leaves
        // the response PENDING until accepted.
        rule.onNodeWithTag("assign_assign_2_2").performScrollTo().performClick()
        rule.onNodeWithText("Devin Berg · LINE · Evening / Weekend Only").performClick()
        assertEquals("Devin Berg" to AssignmentResponseStatus.PENDING, slot("assign_2", 2).let { it.officialName to it.responseStatus })
        rule.onNodeWithTag("accept_assign_2_2").performScrollTo().performClick()
        assertEquals(AssignmentResponseStatus.ACCEPTED, slot("assign_2", 2).responseStatus)

        // A decline needs a reason typed into a dialog and confirmed before the slot changes.
        rule.onNodeWithTag("decline_assign_2_3").performScrollTo().performClick()
        rule.onNodeWithTag("declineReason").performTextInput("Sick")
        rule.onNodeWithText("Confirm Decline").performClick()
        assertEquals(AssignmentResponseStatus.DECLINED to "Sick", slot("assign_2", 3).let { it.responseStatus to it.declineReason })

        // Sarah declined and Ryan is unavailable: the first free official takes the timekeeper slot.
        rule.onNodeWithTag("autofill_assign_2").performScrollTo().performClick()
        // Auto-fill sets the slot straight to ACCEPTED, unlike a manual pick, which starts
        // PENDING.
        assertEquals("Wes McCauley" to AssignmentResponseStatus.ACCEPTED, slot("assign_2", 3).let { it.officialName to it.responseStatus })

        rule.onNodeWithTag("paid_assign_1_1").performScrollTo().performClick()
        assertEquals(OfficialPayoutStatus.PAID, slot("assign_1", 1).payoutStatus)
        // Wes: referee 65 in game 1 and timekeeper 35 in game 2, all unpaid until marked paid.
        rule.onNodeWithText("Mark Paid (\$100.00)").performScrollTo().performClick()
        // Summaries are recomputed from the current officials and assignments, so they reflect
        // every click above. With 65 + 35 earned and both slots paid, earned and paid are both 100
        // and the unpaid balance is 0.
        val wes = OfficialPayrollCalculator.calculateSummaries(repo.officials.value, repo.assignments.value).single { it.officialName == "Wes McCauley" }
        assertEquals(listOf(100.0, 100.0, 0.0), listOf(wes.totalEarnedUsd, wes.totalPaidUsd, wes.unpaidBalanceUsd))
        val devin = OfficialPayrollCalculator.calculateSummaries(repo.officials.value, repo.assignments.value).single { it.officialName == "Devin Berg" }
        // toInt() truncates the earned amount, so the check compares whole dollars only.
        assertEquals(listOf(1, 1, 45), listOf(devin.acceptedGames, devin.declinedGames, devin.totalEarnedUsd.toInt()))

        // Kelly's slot was paid: Shandor, put in her place, is not.
        rule.onNodeWithTag("assign_assign_2_0").performScrollTo().performClick()
        rule.onNodeWithText("Shandor Alphonso · LINE · Available").performClick()
        // Replacing the official on a paid slot resets its payout to UNPAID for the newcomer.
        assertEquals("Shandor Alphonso" to OfficialPayoutStatus.UNPAID, slot("assign_2", 0).let { it.officialName to it.payoutStatus })
    }

    @Test
    fun spareMarketplacePostClaimCancelAndReopen() {
        val c = appContainer()
        // The team must exist before the screen can offer it; the wait below covers the delay
        // before it reaches the screen's list.
        runBlocking { c.teams.saveTeam("Puck Hogs") }
        val market = c.spareMarketplace
        rule.showInApp(c) { SpareMarketplaceScreen({}, market, c.teams, c.settings) }
        rule.await { rule.onAllNodesWithText("Puck Hogs").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("spareTeam_Puck Hogs").performClick()
        rule.onNodeWithTag("spareGameDate").performTextInput("Sat 7 PM")
        rule.onNodeWithText("F").performClick()
        // One tap on spareSpots makes the callout ask for two spares, which the claim checks below
        // depend on.
        rule.onNodeWithTag("spareSpots").performClick()
        rule.onNodeWithText("Broadcast Callout").performClick()
        // The repository generates the callout id, so it is looked up by the date text; the claim,
        // cancel and reopen tags all embed it.
        val id = market.callouts.value.single { it.gameDateText == "Sat 7 PM" }.id

        rule.onNodeWithTag("claimName_$id").performScrollTo().performTextInput("Sam Spare")
        rule.onNodeWithTag("claim_$id").performScrollTo().performClick()
        // Two spares were asked for: one claim leaves the callout open for the second.
        market.callouts.value.single { it.id == id }.let {
            assertEquals(SubCalloutStatus.OPEN to 1, it.status to it.spotsNeeded)
            assertEquals(SparePaymentStatus.PAID_IN_APP, it.paymentStatus)
            assertTrue(it.paymentReceiptCode!!.startsWith("SPARE-"))
        }
        rule.onNodeWithTag("claimName_$id").performScrollTo().performTextInput("Tia Two")
        // hasAnyAncestor limits the payment choice to this callout's card, tagged by team and date
        // text, since the same label can sit on other cards.
        rule.onNode(hasText("Cash in Locker Room") and hasAnyAncestor(hasTestTag("callout_Puck Hogs_Sat 7 PM"))).performScrollTo().performClick()
        rule.onNodeWithTag("claim_$id").performScrollTo().performClick()
        market.callouts.value.single { it.id == id }.let {
            // The second claim fills the last spot: the status becomes CLAIMED and the claimant is
            // the latest claimer, paying at the rink.
            assertEquals(SubCalloutStatus.CLAIMED to "Tia Two", it.status to it.claimedByPlayerName)
            assertEquals(SparePaymentStatus.PLEDGED_AT_RINK, it.paymentStatus)
        }

        rule.onNodeWithTag("cancel_$id").performScrollTo().performClick()
        assertEquals(SubCalloutStatus.CANCELLED, market.callouts.value.single { it.id == id }.status)
        // Reopening a cancelled callout clears the claimant and sets the status back to OPEN.
        rule.onNodeWithTag("reopen_$id").performScrollTo().performClick()
        market.callouts.value.single { it.id == id }.let {
            assertEquals(SubCalloutStatus.OPEN to null, it.status to it.claimedByPlayerName)
        }
    }

    @Test
    fun lockerRoomDutyRotationSwapFineChatAndReminders() {
        val c = appContainer()
        val team = runBlocking {
            c.teams.saveTeam("Rink Rats").also { t ->
                listOf(4 to "Ann", 8 to "Ben", 15 to "Cal").forEach { (n, name) -> c.teams.savePlayer(Player("rr-$n", t.id, n, name, Position.F)) }
            }
        }
        val duties = c.lockerRoomDuties
        rule.showInApp(c) { LockerRoomDutyScreen({}, duties, c.teams) }
        rule.await { rule.onAllNodesWithText("Rink Rats").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("dutyTeam_Rink Rats").performClick()
        rule.onNodeWithText("Generate Rotation").performClick()
        // Rotation generation reaches the flow asynchronously, so the test waits for the team's
        // first duty before reading.
        rule.await { duties.duties.value.any { it.teamId == team.id } }
        val mine = duties.duties.value.filter { it.teamId == team.id }
        // Two duties per calendar event; for example, 3 events give 6 duties for this team.
        assertEquals(duties.calendarEvents.value.size * 2, mine.size)
        // The rotation walks the roster Ann, Ben, Cal and then wraps to Ann.
        assertEquals(listOf("Ann", "Ben", "Cal", "Ann"), mine.take(4).map { it.assignedPlayerName })

        val first = mine.first()
        rule.onNodeWithTag("swap_${first.id}").performScrollTo().performClick()
        // hasClickAction picks the clickable chip in the swap picker, not some other text reading
        // "#15 Cal".
        rule.onNode(hasText("#15 Cal") and hasClickAction()).performClick()
        assertEquals("Cal", duties.duties.value.single { it.id == first.id }.assignedPlayerName)

        // The fine goes to the duty's current assignee, Cal after the swap, for 25 USD, which the
        // kitty summary then shows as outstanding.
        rule.onNodeWithTag("fine_${first.id}").performScrollTo().performClick()
        val fine = duties.ledgerEntries.value.first { it.teamId == team.id }
        assertEquals(Triple(KittyEntryType.BEER_DUTY_FINE, "Cal", 25.0), Triple(fine.entryType, fine.playerName, fine.amountUsd))
        rule.onNodeWithTag("kittySummary").assert(hasText("Outstanding \$25", substring = true))

        rule.onNodeWithTag("chatText").performScrollTo().performTextInput("Pucks at 7")
        rule.onNodeWithText("Send").performScrollTo().performClick()
        assertTrue(duties.chatMessages.value.any { it.teamId == team.id && it.channel == ChatChannel.LOCKER_ROOM && it.messageText == "Pucks at 7" })

        val job = duties.reminderJobs.value.first()
        // The message count is taken just before dispatch, so the +1 below is the single bot post
        // that sending the reminder adds.
        val botPosts = duties.chatMessages.value.size
        rule.onNodeWithTag("dispatch_${job.id}").performScrollTo().performClick()
        assertEquals(ReminderStatus.SENT, duties.reminderJobs.value.single { it.id == job.id }.status)
        assertEquals(botPosts + 1, duties.chatMessages.value.size)
    }

    @Test
    fun calendarSyncDialogShowsSubscribeLinksAndTheIcsOfTheGames() {
        val c = appContainer()
        val events = c.lockerRoomDuties.calendarEvents.value
        rule.showInApp(c) { CalendarSyncQuickSheetDialog("t_wolves", "Ice Wolves", "http://127.0.0.1:8080/", events) {} }
        // The webcal link swaps the http scheme for webcal and appends api/calendar/<team id>.ics.
        rule.onNodeWithTag("webcalLink").assert(hasText("webcal://127.0.0.1:8080/api/calendar/t_wolves.ics"))
        // The Google link carries the URL-encoded webcal address as its cid parameter.
        rule.onNodeWithTag("googleLink").assert(hasText("https://calendar.google.com/calendar/r?cid=webcal%3A%2F%2F127.0.0.1%3A8080", substring = true))
        rule.onNodeWithTag("icsText").assert(hasText("BEGIN:VCALENDAR", substring = true))
        // Each event's UID joins the event id and the team id with a fixed domain suffix, one per
        // event.
        events.forEach { rule.onNodeWithTag("icsText").assert(hasText("UID:${it.id}@t_wolves.rinkfeed.example", substring = true)) }
    }

    @Test
    fun leagueRegistrationRegistersAPlayerMarksPaidAndSignsTheWaiver() {
        val c = appContainer()
        val regs = c.leagueRegistrations
        rule.showInApp(c) { LeagueRegistrationScreen({}, regs, c.teams) }
        rule.onNodeWithTag("regName").performTextInput("Rita Reg")
        rule.onNodeWithTag("regEmail").performTextInput("rita@test.local")
        rule.onNodeWithTag("regPhone").performTextInput("555-0101")
        rule.onNodeWithText("Register").performClick()
        // The pay tag joins the player name and the payment status enum name.
        rule.onNodeWithTag("pay_Rita Reg_PAID_OFFLINE_CASH").performScrollTo().performClick()
        // Signing requires the signature, both checkboxes and an emergency contact name and phone
        // before Sign is pressed.
        rule.onNodeWithTag("sign_Rita Reg").performScrollTo().performClick()
        rule.onNodeWithTag("signature").performTextInput("Rita Reg")
        rule.onNodeWithTag("concussion").performClick()
        rule.onNodeWithTag("medical").performClick()
        rule.onNodeWithTag("contactName").performTextInput("Ron Reg")
        rule.onNodeWithTag("contactPhone").performTextInput("555-0102")
        rule.onNodeWithText("Sign").performClick()

        val reg = regs.registrations.value.single { it.playerName == "Rita Reg" }
        assertEquals(RegistrationPaymentStatus.PAID_OFFLINE_CASH, reg.paymentStatus)
        assertTrue(reg.isWaiverAndMedicalComplete)
        // The registration row reports the completed waiver in its own tagged node.
        rule.onNodeWithTag("regWaiver_Rita Reg").assert(hasText("Waiver & medical complete ✓"))
    }
}
