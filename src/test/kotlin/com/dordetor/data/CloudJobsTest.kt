package com.dordetor.data

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dordetor.data.remote.PlayerDto
import com.dordetor.data.remote.ScheduleRequest
import com.dordetor.data.remote.TeamDto
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.TeamSide
import com.dordetor.service.DordeTorMessagingService
import com.dordetor.stub.CloudServerStub
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data-layer jobs that reach the cloud, against the stand-in on a loopback port. */
@RunWith(RobolectricTestRunner::class)
class CloudJobsTest {
    /**
     * Port 0 lets the system pick a free port. JUnit builds a new instance for each test, so each
     * test gets its own server and its own recordings.
     */
    private val server = CloudServerStub.start(0)

    @After
    fun stopServer() = server.stop()

    @Test
    fun cloudSyncPushesPullsAndReadsBack() = runBlocking {
        val c = signedInContainer(server)
        val home = c.teams.saveTeam("Sync Home")
        val away = c.teams.saveTeam("Sync Away")
        c.teams.savePlayer(Player("sp-7", home.id, 7, "Seven", Position.C))
        c.cloud.pushTeam(home)
        // Pushes the player as Room reads it back. `single()` also checks that exactly one player
        // was saved for the team.
        c.cloud.pushPlayer(c.teams.roster(home.id).single())
        val created = c.games.createGame(home, away, RulePack.HOUSE, id = "sync-game")
        val engine = DefaultGameEngine(created.game, created.state)
        engine.startPeriod(1)
        engine.goal(TeamSide.HOME, "sp-7")
        // `pushGame` takes only the game id, so the snapshot saved here is what it sends: period 1
        // started and one home goal by sp-7.
        c.games.saveSnapshot("sync-game", home.id, away.id, engine.state())
        assertTrue(c.cloud.pushGame("sync-game").isSuccess)
        assertEquals(listOf("sync-game"), c.cloud.liveGames().map { it.id })
        // `takeLock` returns a Result, and `getOrThrow` fails the test if the lock was refused.
        assertEquals("Test User", c.cloud.takeLock("sync-game").getOrThrow().lockUserName)

        // Ending and finalizing the game turns the next push into the FINAL push that carries
        // stats.
        engine.endPeriod(); engine.endGame(); engine.finalize()
        c.games.saveSnapshot("sync-game", home.id, away.id, engine.state())
        // Only queues the game; nothing is awaited here, so the push completes later and the
        // leaderboard below is polled for it.
        c.cloud.enqueueGame("sync-game")
        // Stats are the last thing a FINAL push sends.
        val scorer = awaitValue { runBlocking { c.cloudApi.leaderboards().skaters.firstOrNull { it.playerId == "sp-7" } } }
        assertEquals(1, scorer.goals)
        assertEquals(2, c.cloud.cloudStandings().single { it.teamId == home.id }.points)
        val synced = c.cloudApi.sync(0L)
        // `sync(0L)` asks for everything since 0, so every event of the finished game has to be on
        // the server.
        assertEquals(engine.state().events.size, synced.events.count { it.gameId == "sync-game" })

        // Another device's roster comes down into Room.
        c.cloudApi.upsertTeam("remote-team", TeamDto("remote-team", "Remote Rockets"))
        // Written straight to the cloud API, as another device would, without touching this
        // container's Room tables.
        c.cloudApi.upsertPlayer("rp-1", PlayerDto("rp-1", "remote-team", 31, "Remote Goalie", "G"))
        c.cloud.pullRoster()
        assertEquals("Remote Rockets", c.teams.getTeam("remote-team")!!.name)
        assertEquals(listOf("Remote Goalie"), c.teams.roster("remote-team").map { it.name })
        // The feed title names the away team first: "Sync Away 0 – 1 Sync Home".
        assertEquals(listOf("Final: Sync Away 0 – 1 Sync Home"), c.cloud.publicFeed().map { it.title })
    }

    @Test
    fun gameQueuedWhileSignedOutIsPushedOnceSignedIn() = runBlocking {
        val c = appContainer(server.baseUrl)
        c.games.createGame(c.teams.saveTeam("Early Home"), c.teams.saveTeam("Early Away"), RulePack.HOUSE, id = "early-game")
        // Queued while the container has only a base URL and no session.
        c.cloud.enqueueGame("early-game")
        // Gives the queue time to run while still signed out.
        Thread.sleep(500)
        // The new container is not kept. The game has to reach the server from the queue of `c`,
        // filled before sign-in.
        signedInContainer(server)
        awaitValue { runBlocking { c.cloudApi.sync(0L) }.games.singleOrNull { it.id == "early-game" } }
        // `runBlocking` would otherwise return `awaitValue`'s result, and a JUnit test method has
        // to return void.
        Unit
    }

    @Test
    fun queuedLogIsPostedThenDeletedAndHealthIsRead() = runBlocking {
        val c = appContainer(server.baseUrl)
        // Telemetry has to be on for a log to be posted; `DataRulesTest` shows that `flush` sends
        // nothing while it is off.
        c.settings.saveTelemetryEnabled(true)
        c.logs.enqueueError("Clock desync", "at Clock.tick")
        // Each recorded request is a JSON object with `body` and `headers`.
        val posted = awaitValue { server.recorded("api/logs/errors").singleOrNull() }
        assertEquals("Clock desync", posted["body"]!!.jsonObject["message"]!!.jsonPrimitive.content)
        // The block yields the list only once it is empty, that is, once the posted row has been
        // deleted from Room.
        awaitValue { runBlocking { c.database.pendingLogDao().pending().takeIf { it.isEmpty() } } }
        assertEquals("DordeTor.Logs stand-in", c.logs.testConnection().getOrThrow())
    }

    @Test
    fun webhookPostsScoreWithHeaders() = runBlocking {
        val c = appContainer(server.baseUrl)
        c.settings.saveWebhookSettings(true, "${server.baseUrl}/webhook/score", "hook-secret")
        val home = c.teams.saveTeam("Hook Home")
        val away = c.teams.saveTeam("Hook Away")
        val game = c.games.createGame(home, away, RulePack.HOUSE, id = "hook-game")
        c.webhookDispatcher.dispatch("GOAL", game.game, game.state, mapOf("scorer" to "Seven"))
        val record = awaitValue { server.recorded("webhook/score").singleOrNull() }
        val headers = record["headers"]!!.jsonObject
        // Header names are read in lower case from the record.
        assertEquals("GOAL", headers["x-dordetor-event"]!!.jsonPrimitive.content)
        assertEquals("hook-game", headers["x-dordetor-gameid"]!!.jsonPrimitive.content)
        assertEquals("Bearer hook-secret", headers["authorization"]!!.jsonPrimitive.content)
        val body = record["body"]!!.jsonObject
        assertEquals("Hook Home", body["home"]!!.jsonObject["name"]!!.jsonPrimitive.content)
        assertEquals("Seven", body["details"]!!.jsonObject["scorer"]!!.jsonPrimitive.content)
    }

    @Test
    fun newTokenIsRegisteredWhenSignedIn() {
        signedInContainer(server)
        // `create()` runs the service's onCreate before the callback is invoked.
        val service = Robolectric.buildService(DordeTorMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        val record = awaitValue { server.recorded("api/v1/push/register-token").singleOrNull() }
        assertEquals("fcm-token-1", record["body"]!!.jsonObject["token"]!!.jsonPrimitive.content)
    }

    @Test
    fun reminderIsPostedForServerGameAboutAnHourAhead() = runBlocking {
        val c = signedInContainer(server)
        val home = c.teams.saveTeam("Remind Home")
        val away = c.teams.saveTeam("Remind Away")
        c.cloud.pushTeam(home)
        c.cloud.pushTeam(away)
        // A start 50 minutes ahead falls inside the one-hour window; "later-game", 3 hours ahead,
        // falls outside it.
        val start = Instant.now().plusSeconds(50 * 60).toString()
        c.cloudApi.createScheduledGame(ScheduleRequest("soon-game", home.id, away.id, startUtc = start))
        c.cloudApi.createScheduledGame(ScheduleRequest("later-game", away.id, home.id, startUtc = Instant.now().plusSeconds(3 * 3600).toString()))

        c.preGameReminders.checkUpcomingOneHourGames()
        // Posted by this check, or by the app's own check if it ran in between.
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // Keys every notification by the data URI of its content intent. For duplicate URIs
        // `associateBy` keeps the last one, so repeat posts do not break `single` below.
        val gameLinks = shadowOf(manager).allNotifications.associateBy { shadowOf(it.contentIntent).savedIntent.dataString!! }
        val posted = gameLinks.entries.single { "soon-game" in it.key }.value
        assertEquals(DordeTorMessagingService.CHANNEL_PREGAME_ID, posted.channelId)
        assertTrue(gameLinks.keys.none { "later-game" in it })
    }
}
