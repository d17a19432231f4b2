/*
 * Tests the team list and roster screens over a real app container, with a per-test stub server
 * for cases that push to or pull from the cloud. Team tests add and delete through the UI, then
 * check Room and the server's sync result. Roster tests cover the privacy-consent gate on adding,
 * jersey-number clashes, bulk paste, CSV import, HCR roster sync with and without a server, and
 * adding a spare. Most roster tests save consent directly through c.settings so the disclosure
 * does not stop the add; only the consent test goes through it. Checks read the roster from the
 * repository through roster(), not from the screen.
 */
package com.dordetor.ui.setup

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import com.dordetor.data.remote.PlayerDto
import com.dordetor.data.remote.TeamDto
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import org.junit.Assert.assertTrue
import com.dordetor.ui.await
import com.dordetor.data.appContainer
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.signIn
import com.dordetor.ui.startStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamAndRosterScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * A new stub per test instance, stopped in stop().
     */
    private val stub = startStub()

    @After fun stop() = stub.stop()

    @Test
    fun createTwoTeamsAndDeleteOne_savedInRoomAndPushedWhenSignedIn() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        // TeamListScreen takes eight lambdas by position; all are no-ops because navigation is not
        // under test.
        rule.showInApp(c) { TeamListScreen({}, {}, {}, {}, {}, {}, {}, {}) }
        for (name in listOf("Harbour Hawks", "Mill Owls")) {
            rule.onNodeWithTag("teamName").performScrollTo().performTextInput(name)
            rule.onNodeWithText("Add Team").performScrollTo().performClick()
            // Each name must reach Room and the form must clear before the next name is typed into
            // the same field.
            rule.await { runBlocking { c.teams.getAll() }.any { it.name == name } }
            // The form clears once the save and the cloud push have returned.
            rule.await { rule.onAllNodes(hasTestTag("teamName") and hasText(name)).fetchSemanticsNodes().isEmpty() }
        }
        // Delete buttons are tagged "delete_" plus the team name.
        rule.onNodeWithTag("delete_Harbour Hawks").performScrollTo().performClick()
        rule.await { runBlocking { c.teams.getAll() }.none { it.name == "Harbour Hawks" } }

        val owls = runBlocking { c.teams.getAll() }.single { it.name == "Mill Owls" }
        // The abbreviation comes from the name: "Mill Owls" gives "MIL", its first three letters
        // upper-cased.
        assertEquals("MIL", owls.abbreviation)
        // The stand-in holds the pushed team and no longer the deleted one.
        rule.await {
            val cloudTeams = runBlocking { c.cloudApi.sync(0L) }.teams
            cloudTeams.any { it.id == owls.id } && cloudTeams.none { it.name == "Harbour Hawks" }
        }
    }

    /**
     * Reads the stored roster with runBlocking; calling it inside await lambdas makes every check
     * see the current rows.
     */
    private fun roster(c: com.dordetor.AppContainer, teamId: String) = runBlocking { c.teams.roster(teamId) }

    @Test
    fun addEditAndDeleteAPlayer_afterPrivacyConsent() {
        val c = appContainer()
        val team = runBlocking { c.teams.saveTeam("Roster Rats") }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.onNodeWithTag("playerNumber").performTextReplacement("12")
        rule.onNodeWithTag("playerName").performTextInput("Ada Lane")
        // Without consent only the disclosure opens; after accepting the add is repeated.
        rule.await { runBlocking { !c.settings.current().privacyConsentGiven } }
        // A fresh container starts without consent, as the wait above confirms, so this first Add
        // only opens the disclosure.
        rule.onNodeWithText("Add Player").performScrollTo().performClick()
        // Accepting the disclosure is what sets privacyConsentGiven in settings.
        rule.onNodeWithText("Accept").performClick()
        rule.await { runBlocking { c.settings.current().privacyConsentGiven } }
        // The store is written before the view model takes the consent (its next main-looper turn):
        // wait until the screen shows it, or the repeated add only reopens the disclosure.
        rule.await { rule.onAllNodesWithText("Contact-details consent…").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Add Player").performScrollTo().performClick()
        // The fields are not retyped, so storing number 12 with "Ada Lane" shows they kept their
        // values through the disclosure.
        rule.await { roster(c, team.id).any { it.number == 12 && it.name == "Ada Lane" } }
        // Room tells the screen's roster flow a moment after the write.
        rule.await { rule.onAllNodesWithTag("edit_12").fetchSemanticsNodes().isNotEmpty() }

        // Edit and delete controls are tagged by jersey number, so "_12" addresses Ada Lane's row.
        rule.onNodeWithTag("edit_12").performScrollTo().performClick()
        rule.onNodeWithTag("editName").performTextReplacement("Ada Lane-Smith")
        rule.onNodeWithText("Save").performClick()
        // singleOrNull also checks that the edit changed the existing player rather than adding
        // another.
        rule.await { roster(c, team.id).singleOrNull()?.name == "Ada Lane-Smith" }

        rule.onNodeWithTag("delete_12").performScrollTo().performClick()
        rule.await { roster(c, team.id).isEmpty() }
    }

    @Test
    fun duplicateJerseyNumberIsRefusedWithItsMessage() {
        val c = appContainer()
        // Consent is saved directly to settings so Add is not stopped by the disclosure.
        val team = runBlocking { c.teams.saveTeam("Dupes").also { c.settings.savePrivacyConsent(true) } }
        runBlocking { c.teams.savePlayer(Player("p7", team.id, 7, "Sev Holt", Position.F)) }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.await { rule.onAllNodesWithText("#7 Sev Holt (F)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("playerNumber").performTextReplacement("7")
        // Typing a taken number shows a warning before any add; the add then fails with its own
        // message.
        rule.onNodeWithText("Jersey #7 is already assigned to Sev Holt").assertExists()
        rule.onNodeWithTag("playerName").performTextInput("New Guy")
        rule.onNodeWithText("Add Player").performScrollTo().performClick()
        rule.onNodeWithText("Cannot add: Jersey #7 is already taken by Sev Holt").assertExists()
        // Only the original player is stored after the refused add.
        assertEquals(listOf("Sev Holt"), roster(c, team.id).map { it.name })
    }

    @Test
    fun bulkPasteAddsPlayersAndSkipsTakenNumbers() {
        val c = appContainer()
        val team = runBlocking { c.teams.saveTeam("Pasters").also { c.settings.savePrivacyConsent(true) } }
        runBlocking { c.teams.savePlayer(Player("p4", team.id, 4, "Old Timer", Position.D)) }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.await { rule.onAllNodesWithText("#4 Old Timer (D)").fetchSemanticsNodes().isNotEmpty() }
        // Each pasted line is number, name, position. Number 4 already belongs to Old Timer, so
        // Alex Rowe is skipped and only two players are added.
        rule.onNodeWithTag("bulkText").performScrollTo().performTextInput("4, Alex Rowe, F\n9, Bo Diaz, D\n30, Cy Park, G")
        rule.onNodeWithText("Add Pasted Players").performScrollTo().performClick()
        // Three rows in all: the seeded player plus Bo Diaz and Cy Park.
        rule.await { roster(c, team.id).size == 3 }
        assertEquals(
            listOf(4 to "Old Timer", 9 to "Bo Diaz", 30 to "Cy Park"),
            roster(c, team.id).sortedBy { it.number }.map { it.number to it.name },
        )
        // The letter G in the pasted line becomes Position.G.
        assertEquals(Position.G, roster(c, team.id).single { it.number == 30 }.position)
    }

    @Test
    fun rosterCsvImportShowsItsWarningThenAddsPlayers() {
        val c = appContainer()
        val team = runBlocking { c.teams.saveTeam("Csv Crew").also { c.settings.savePrivacyConsent(true) } }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.onNodeWithText("Import CSV").performScrollTo().performClick()
        // Importing with the CSV field still empty shows a warning and adds nothing.
        rule.await { rule.onAllNodesWithText("Empty roster content").fetchSemanticsNodes().isNotEmpty() }

        // The header row is not imported: three lines give two players.
        rule.onNodeWithTag("csvText").performScrollTo().performTextInput("Number,Name,Position\n5,Dee Fox,D\n31,Eli Moss,G")
        rule.onNodeWithText("Import CSV").performScrollTo().performClick()
        rule.await { roster(c, team.id).size == 2 }
        rule.onNodeWithText("Successfully imported 2 players from roster CSV.").assertExists()
        assertEquals(Position.G, roster(c, team.id).single { it.name == "Eli Moss" }.position)

        // The same file again: both numbers are taken, so nothing is added.
        rule.await { rule.onAllNodesWithText("#31 Eli Moss (G)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Import CSV").performScrollTo().performClick()
        // Both numbers are already on the roster, so the re-import counts zero and the roster
        // stays at two.
        rule.await { rule.onAllNodesWithText("Successfully imported 0 players from roster CSV.").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(2, roster(c, team.id).size)
    }

    @Test
    fun hcrSyncFillsTheRosterFromTheStandIn() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        val team = runBlocking { c.teams.saveTeam("Registry Rays").also { c.settings.savePrivacyConsent(true) } }
        runBlocking {
            // The team is pushed under its local id so the sync finds hcr-1, which has a member
            // id, on that team.
            c.cloudApi.upsertTeam(team.id, TeamDto(team.id, team.name))
            c.cloudApi.upsertPlayer("hcr-1", PlayerDto("hcr-1", team.id, 88, "Reg Istry", "D", memberId = "M-88"))
        }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.onNodeWithText("Sync HCR Roster").performScrollTo().performClick()
        rule.await { roster(c, team.id).any { it.id == "hcr-1" } }
        val p = roster(c, team.id).single { it.id == "hcr-1" }
        // The synced player keeps the server's id, jersey number and member id.
        assertEquals(88 to "M-88", p.number to p.memberId)
        rule.await { rule.onAllNodesWithText("✓ [HCR-R", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun hcrSyncFallsBackToTheSandboxRosterWhenTheServerFails() {
        // No stub URL is given, so the server sync fails and the roster is filled from the sandbox
        // instead, with a result line containing "HCR3-LOCAL-".
        val c = appContainer()
        val team = runBlocking { c.teams.saveTeam("Offline Otters").also { c.settings.savePrivacyConsent(true) } }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.onNodeWithText("Sync HCR Roster").performScrollTo().performClick()
        rule.await { rule.onAllNodesWithText("HCR3-LOCAL-", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(roster(c, team.id).isNotEmpty())
    }

    @Test
    fun addASpareFromAnotherTeam() {
        val c = appContainer(stub.baseUrl)
        c.signIn()
        // No privacy consent is saved in this test, and adding a spare still succeeds.
        val team = runBlocking { c.teams.saveTeam("Short Benchers") }
        runBlocking {
            c.cloudApi.upsertTeam(team.id, TeamDto(team.id, team.name))
            c.cloudApi.upsertTeam("other", TeamDto("other", "Other Club"))
            // The spare belongs to the server team with id "other" and is found by its player id.
            c.cloudApi.upsertPlayer("sp-1", PlayerDto("sp-1", "other", 21, "Spare Parts", "F"))
        }
        rule.showInApp(c) { RosterScreen(team.id) {} }
        rule.onNodeWithTag("spareId").performScrollTo().performTextInput("sp-1")
        rule.onNodeWithText("Add Spare").performScrollTo().performClick()
        // A spare's row shows its home team id in parentheses, where a rostered player shows a
        // position.
        rule.await { rule.onAllNodesWithText("#21 Spare Parts (other)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Spare added. They can dress after waiver/suspension checks.").assertExists()
    }
}
