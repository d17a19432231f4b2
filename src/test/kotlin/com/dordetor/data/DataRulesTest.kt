package com.dordetor.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.dordetor.data.local.DatabaseKeyManager
import com.dordetor.data.remote.CloudSession
import com.dordetor.data.remote.createCloudApi
import com.dordetor.data.remote.normalizeBaseUrl
import com.dordetor.data.remote.parseJwtExpiryEpochMs
import com.dordetor.data.remote.settingsDataStore
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ScheduledParticipantRole
import com.dordetor.domain.model.TeamSide
import com.dordetor.service.PreGameReminderScheduler
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules and branches the data-layer jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    @Test
    fun savingAgainKeepsChildRowsAndDeletingCascades() = runBlocking {
        val c = appContainer()
        val home = c.teams.saveTeam("Keep Home")
        val away = c.teams.saveTeam("Keep Away")
        c.teams.savePlayer(Player("kp-1", home.id, 1, "One", Position.C))
        val created = c.games.createGame(home, away, RulePack.HOUSE, id = "keep-game")
        val engine = DefaultGameEngine(created.game, created.state)
        engine.startPeriod(1)
        engine.goal(TeamSide.HOME, "kp-1")
        c.games.saveSnapshot("keep-game", home.id, away.id, engine.state())
        // The number of event rows after the full save, compared after the saves below.
        val events = c.database.eventDao().eventsForGame("keep-game").size

        // The clock coordinator saves the game row alone; a renamed team is saved over the old row.
        c.games.saveSnapshot("keep-game", home.id, away.id, engine.state(), saveEvents = false)
        // Passing `existing` saves over the same team id instead of creating a new team.
        c.teams.saveTeam("Keep Home Renamed", existing = home)
        // Neither the game-row save nor the team save removed event rows or the roster.
        assertEquals(events, c.database.eventDao().eventsForGame("keep-game").size)
        assertEquals(listOf("kp-1"), c.teams.roster(home.id).map { it.id })
        assertEquals("Keep Home Renamed", c.teams.getTeam(home.id)!!.name)

        // Undoing both events and starting over drops them from the state, so their rows go too.
        engine.undoLast()
        engine.undoLast()
        engine.startPeriod(1)
        c.games.saveSnapshot("keep-game", home.id, away.id, engine.state())
        // The stored events match the state exactly, so rows of undone events were removed by the
        // save.
        assertEquals(engine.state().events.map { it.id }, c.games.load("keep-game")!!.state.events.map { it.id })

        c.games.deleteGame("keep-game")
        c.teams.deleteTeam(home.id)
        // Deleting the game took its event rows with it, and deleting the team took its players.
        assertTrue(c.database.eventDao().eventsForGame("keep-game").isEmpty())
        assertTrue(c.teams.roster(home.id).isEmpty())
    }

    @Test
    fun baseUrlAndJwtExpiryAreParsed() {
        assertEquals("http://192.168.1.5:5000/score", normalizeBaseUrl(" 192.168.1.5:5000/score/ "))
        assertEquals("http://localhost:8080", normalizeBaseUrl("localhost:8080"))
        assertEquals("https://league.example.org/api", normalizeBaseUrl("league.example.org/api"))
        // An explicit scheme is kept as given; only the trailing slash goes.
        assertEquals("http://league.example.org", normalizeBaseUrl("http://league.example.org/"))
        assertEquals("", normalizeBaseUrl("  "))

        val payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp": 2000000000}""".toByteArray())
        // 2_000_000_000 s × 1000 = 2_000_000_000_000 ms.
        assertEquals(2_000_000_000_000L, parseJwtExpiryEpochMs("a.$payload.c"))
        // No "exp" (or no JWT at all): one hour from now.
        val fallback = parseJwtExpiryEpochMs("not-a-jwt") - System.currentTimeMillis()
        // One hour is 3_600_000 ms; the range allows up to 10 s between the call and reading the
        // clock.
        assertTrue(fallback in 3_590_000L..3_600_000L)
    }

    @Test
    fun secretsDecryptFromCipherTextEmptyAndLegacyPlainText() = runBlocking {
        val c = appContainer()
        val sealed = DatabaseKeyManager.encryptString("pin-9876")
        // Encryption changes the text, and the next line checks that it round-trips.
        assertNotEquals("pin-9876", sealed)
        assertEquals("pin-9876", DatabaseKeyManager.decryptString(sealed))
        assertEquals("", DatabaseKeyManager.decryptString(""))
        // A token saved before encryption came in is read as it stands.
        ApplicationProvider.getApplicationContext<Context>().settingsDataStore.edit {
            it[stringPreferencesKey("iis_token")] = "legacy-plain-token"
        }
        assertEquals("legacy-plain-token", c.settings.current().token)
    }

    @Test
    fun cloudApiGoesToSessionBaseUrlWithBearerJwt() = runBlocking {
        val seen = mutableListOf<String>()
        // Records the method, URI and Authorization header of every request and answers each one
        // with an empty sync payload.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("Authorization")}"
                val body = """{"teams":[],"players":[]}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // A fresh session has no base URL and no JWT.
            val session = CloudSession()
            val api = createCloudApi(false, session)
            try {
                // With no base URL the call must throw IOException; reaching `fail` means it did
                // not.
                api.sync(0L)
                fail("no base URL must fail like an unreachable server")
            } catch (expected: IOException) {
            }
            // The session is changed after the API was created, so the API reads base URL and JWT
            // from the session on each request.
            session.baseUrl = "http://127.0.0.1:${server.address.port}/score/"
            session.jwt = "jwt-1"
            api.sync(0L)
            // The trailing slash of the base URL is not doubled before "api/v1/sync", and the JWT
            // is sent with a "Bearer " prefix.
            assertEquals(listOf("GET /score/api/v1/sync?since=0 Bearer jwt-1"), seen)
        } finally {
            // `stop(0)` shuts the server down without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun unreachableServerFallsBackToTheDevScheduleForReminders() = runBlocking {
        val c = appContainer() // signed out, server refuses connections
        // A scheduler of its own, so the app's startup check does not share its record of what was posted.
        val reminders = PreGameReminderScheduler(ApplicationProvider.getApplicationContext(), c.teams, c.games, c.cloudApi, c.settings, c.applicationScope)
        // Returns the reminders this call dispatched.
        val dispatched = reminders.checkUpcomingOneHourGames()
        // The only dispatched reminder is the fallback schedule's "dev-pregame-1h" game, for the
        // scorekeeper role.
        assertEquals(listOf("dev-pregame-1h" to ScheduledParticipantRole.SCOREKEEPER), dispatched.map { it.gameId to it.role })
        // The same game and role are not posted twice.
        assertTrue(reminders.checkUpcomingOneHourGames().isEmpty())
    }

    @Test
    fun failedLogUploadKeepsTheRowAndCountsTheAttempt() = runBlocking {
        val c = appContainer()
        // With telemetry off, enqueued logs stay in Room.
        c.settings.saveTelemetryEnabled(false)
        c.logs.enqueueError("kept while telemetry is off")
        // Enqueuing writes in the background, so the row is awaited.
        val row = awaitValue { runBlocking { c.database.pendingLogDao().pending().singleOrNull() } }
        assertEquals(0, c.logs.flush())
        assertEquals(0, c.database.pendingLogDao().pending().single().attempts)

        c.settings.saveTelemetryEnabled(true) // base URL refuses connections
        // A refused connection uploads nothing.
        assertEquals(0, c.logs.flush())
        val after = c.database.pendingLogDao().pending().single()
        // The same row is kept, and its attempt count rose from 0 to 1.
        assertEquals(row.id, after.id)
        assertEquals(1, after.attempts)
    }
}
