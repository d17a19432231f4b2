/*
 * Robolectric UI tests for ScheduleScreen. One runs against a CloudServerStub with slots created
 * through cloudApi. The other runs against a closed loopback URL, where the screen falls back to
 * the schedule seeded locally. Tabs are found by a label prefix plus the "(" of their count, since
 * each label carries the number of rows.
 */
package com.dordetor.ui.cloud

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dordetor.AppContainer
import com.dordetor.data.CLOSED_LOOPBACK_URL
import com.dordetor.data.appContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.ScheduleRequest
import com.dordetor.data.remote.TeamDto
import com.dordetor.stub.CloudServerStub
import com.dordetor.ui.support.awaitText
import com.dordetor.ui.support.awaitValue
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.support.typeInto
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedule jobs on the real ScheduleScreen over DordeTorApp's container. */
@RunWith(RobolectricTestRunner::class)
class ScheduleScreenJobsTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: CloudServerStub

    @Before fun start() { server = CloudServerStub.start() }
    @After fun stop() = server.stop()

    // DordeTorApp seeds the demo league at start, so the test teams are named to sort before it.
    private fun tab(prefix: String) = compose.onNode(hasText(prefix, substring = true) and hasText("(", substring = true)).performClick()

    @Test
    fun tabsFromTheServersSlots_adminAddsCancelsAndScoresASlot() {
        // Same order as the cloud tests: create the cloud sync, wait for the base URL, then
        // register and wait for the token.
        val c = appContainer(server.baseUrl)
        c.cloud
        compose.awaitValue { c.cloudSession.baseUrl.takeIf { it == server.baseUrl } }
        val admin = runBlocking { c.cloudApi.register(AuthRequest("ops@league.test", "pw", role = "LeagueAdmin")) }
        runBlocking { c.settings.saveSession(admin) }
        compose.awaitValue { c.cloudSession.jwt.takeIf { it == admin.token } }
        // The teams are saved locally first, then upserted on the server under the same ids so the
        // slots can refer to them.
        val (a, b, d) = runBlocking { listOf("1 Ace", "2 Bee", "3 Cod").map { c.teams.saveTeam(it) } }
        runBlocking {
            listOf(a, b, d).forEach { c.cloudApi.upsertTeam(it.id, TeamDto(it.id, it.name)) }
            // The first slot starts now and falls under Today. The second starts three days later
            // and shows under Upcoming.
            val now = Instant.now()
            c.cloudApi.createScheduledGame(ScheduleRequest("slot-today", a.id, b.id, startUtc = now.toString(), rink = "Rink 1"))
            c.cloudApi.createScheduledGame(ScheduleRequest("slot-later", b.id, d.id, startUtc = now.plus(3, ChronoUnit.DAYS).toString()))
        }
        // Holds the game id that ScheduleScreen passes to onScore.
        var scored: String? = null
        compose.showInApp(c) { ScheduleScreen(onBack = {}, onScore = { scored = it }, onCheckIn = {}) }
        // Rows read away @ home.
        compose.awaitText("2 Bee @ 1 Ace")
        tab("Upcoming")
        compose.awaitText("3 Cod @ 2 Bee")
        tab("Today")

        // Chooses home 1 Ace and away 3 Cod for the new slot.
        compose.onNodeWithText("H 1 Ace").performScrollTo().performClick()
        compose.onNodeWithText("A 3 Cod").performScrollTo().performClick()
        compose.typeInto("Rink", "Rink 9")
        compose.onNodeWithText("Add").performScrollTo().performClick()
        // The new slot has no start time, so it is today's; the list shows only the rows that fit.
        compose.awaitText("Today (2)")

        // Postponing the first row puts one slot under Past, as that tab's count shows.
        compose.onAllNodesWithText("Postpone")[0].performScrollTo().performClick()
        compose.awaitText("Past (1)")
        compose.onAllNodesWithText("Score")[0].performScrollTo().performClick()
        // Waits until onScore has fired, then checks that a local game exists under the id it
        // passed.
        val id = compose.awaitValue { scored }
        assertNotNull(runBlocking { c.games.load(id) })
    }

    @Test
    fun unreachableServerFallsBackToTheSeededSchedule() {
        // Nothing answers at CLOSED_LOOPBACK_URL, so no server data arrives.
        val c: AppContainer = appContainer(CLOSED_LOOPBACK_URL)
        compose.showInApp(c) { ScheduleScreen(onBack = {}, onScore = {}, onCheckIn = {}) }
        tab("All")
        // The seeded league's teams appear on the All tab.
        compose.awaitText("AAA")
        // The seeded teams are also in the local database.
        assertEquals(true, runBlocking { c.teams.getAll() }.any { it.name == "AAA Knights" })
    }
}
