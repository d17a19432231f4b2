/*
 * Drives one data-layer job per test through the container from `appContainer()`, with no server
 * running. Each test checks the result one layer lower than where it was written: Room DAOs behind
 * the repositories, the raw settings DataStore behind `settings`, a second LAN sync behind the
 * sender, the NotificationManager shadow behind the messaging service, and the files directory
 * behind the database backup.
 */
package com.dordetor.data

import android.app.NotificationManager
import android.content.Context
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PendingLogEntity
import com.dordetor.data.remote.AuthResponse
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.settingsDataStore
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.GameRsvp
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRsvpStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.TeamSide
import com.dordetor.service.DordeTorMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test per job of the data layer, each through the container that DordeTorApp builds. */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {

    @Test
    fun roomSavesAndReadsBackEveryTable() = runBlocking {
        val c = appContainer()
        val home = c.teams.saveTeam("Home Hawks")
        val away = c.teams.saveTeam("Away Owls")
        c.teams.savePlayer(Player("p-9", home.id, 9, "Nine", Position.C))
        val created = c.games.createGame(home, away, RulePack.HOUSE, id = "game-1")
        val engine = DefaultGameEngine(created.game, created.state)
        engine.startPeriod(1)
        engine.goal(TeamSide.HOME, "p-9")
        // Writes the game row and its events: the period start and one home goal.
        c.games.saveSnapshot("game-1", home.id, away.id, engine.state())
        c.games.saveRsvp(GameRsvp("game-1", "p-9", PlayerRsvpStatus.OUT, "away", 5L))
        c.audit.recordImmediate("TEAM_SAVED", summary = "Home Hawks saved", targetId = home.id)
        // Written through the DAO directly, so no upload job is started for it.
        c.database.pendingLogDao().upsert(PendingLogEntity("log-1", "errors", "{}", 1L))

        // A fresh repository reads only what Room holds.
        val loaded = GameRepository(c.database.gameDao(), c.database.eventDao(), c.teams, c.database.rsvpDao()).load("game-1")!!
        // The roster is filled through the teams repository passed to the constructor, which reads
        // player p-9 from Room.
        assertEquals(listOf("Nine"), loaded.game.homeRoster.map { it.name })
        // Event ids come back in the order the engine recorded them.
        assertEquals(engine.state().events.map { it.id }, loaded.state.events.map { it.id })
        assertEquals(1, loaded.state.homeScore)
        assertEquals(PlayerRsvpStatus.OUT, c.games.getRsvps("game-1").single().status)
        assertEquals("Home Hawks saved", c.database.auditLogDao().getRecent(10).single().summary)
        assertEquals("log-1", c.database.pendingLogDao().pending().single().id)
    }

    @Test
    fun settingsSavedAreReadBackAndSecretsAreEncrypted() = runBlocking {
        val c = appContainer()
        val exp = 4_102_444_800L // 2100-01-01
        // A JWT payload segment: URL-safe Base64 without padding. Only this middle part is parsed.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u1","exp":$exp}""".toByteArray())
        c.settings.save("127.0.0.1:9/score/", "secret-token")
        // "h" and "s" only fill the header and signature positions of the header.payload.signature
        // token.
        c.settings.saveSession(AuthResponse(token = "h.$payload.s", userId = "u1", email = "a@b.c", displayName = "Ann", roles = listOf("Referee")))
        c.settings.saveSessionPin("1234")
        c.settings.saveIdleTimeout(300)
        c.settings.savePreferences("AAA", "LIGHT")
        c.settings.saveLiveLayout(com.dordetor.data.remote.LiveLayoutPreferences(showFaceoffs = false, sectionOrder = listOf("scoring", "shots")))

        val s = c.settings.current()
        assertEquals("http://127.0.0.1:9/score", s.baseUrl)
        assertEquals("secret-token", s.token)
        assertEquals("h.$payload.s", s.jwt)
        // `exp` is in seconds and the stored expiry in milliseconds, hence × 1000.
        assertEquals(exp * 1000, s.tokenExpiresAtEpochMs)
        // Signed in, because the expiry is far in the future.
        assertTrue(s.signedIn)
        assertEquals(listOf("Referee"), s.roles)
        assertEquals("1234", s.sessionPin)
        // A saved 300 reads back as 120, so the stored timeout is bounded.
        assertEquals(120, s.idleTimeoutMinutes)
        // The theme is saved as "LIGHT" and read back in lower case.
        assertEquals("light", s.themeMode)
        val layout = c.settings.liveLayout.first()
        assertFalse(layout.showFaceoffs)
        assertEquals(listOf("scoring", "shots"), layout.sectionOrder)

        // Reads the DataStore directly, which skips the decryption that `settings.current()`
        // applies.
        val raw = ApplicationProvider.getApplicationContext<Context>().settingsDataStore.data.first()
        for (key in listOf("iis_token", "jwt", "session_pin")) {
            val stored = raw[stringPreferencesKey(key)]!!
            // Values that are stored without this prefix are read as plain text; see
            // `DataRulesTest`.
            assertTrue("$key is stored encrypted: $stored", stored.startsWith("enc1:"))
        }
        c.settings.signOut()
        assertFalse(c.settings.current().signedIn)
    }

    @Test
    fun gameStateSentOverLanReachesAnotherSync() = runBlocking {
        val c = appContainer()
        val home = c.teams.saveTeam("Lan Home")
        val away = c.teams.saveTeam("Lan Away")
        val created = c.games.createGame(home, away, RulePack.HOUSE, id = "lan-game")
        val sender = c.lanSync
        Thread.sleep(300) // the sender's listener binds first
        // A scope of its own on IO. The finally block cancels it, so the TV side stops even when
        // the wait times out.
        val tvScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // A second sync that stands in for the TV. It shares the container's settings, so it uses
        // the same LAN settings as the sender.
        val tv = LanScoreboardSync(ApplicationProvider.getApplicationContext(), tvScope, c.settings)
        try {
            // Filters by game id because other states could arrive on the same socket. After 10 s
            // the wait ends with a timeout.
            val received = tvScope.async { withTimeout(10_000) { tv.incomingStates.first { it.first.id == "lan-game" } } }
            // Sent again until the TV, once its socket is bound, has it.
            while (!received.isCompleted) {
                sender.broadcastGameState(created.game, created.state)
                delay(300)
            }
            // `await` rethrows the timeout if no matching state came in.
            val (game, state) = received.await()
            assertEquals("lan-game", game.id)
            assertEquals(created.state.period, state.period)
        } finally {
            tvScope.cancel()
        }
    }

    @Test
    fun preGamePushPostsReminderThatOpensGameDetails() {
        appContainer()
        val service = Robolectric.buildService(DordeTorMessagingService::class.java).create().get()
        // The bundle carries the data keys of a pre-game reminder as a push would deliver them.
        service.onMessageReceived(
            RemoteMessage(
                bundleOf(
                    "type" to "PRE_GAME_1H_REMINDER", "gameId" to "g-42", "role" to "REFEREE",
                    "homeTeamName" to "Hawks", "awayTeamName" to "Owls", "scheduledTimeFormatted" to "8:00 PM",
                ),
            ),
        )
        val manager = service.getSystemService(NotificationManager::class.java)
        // The app's own reminder check may post too; this one is found by its text.
        val posted = shadowOf(manager).allNotifications.single { it.extras.getString("android.title")!!.contains("Owls @ Hawks") }
        assertEquals(DordeTorMessagingService.CHANNEL_PREGAME_ID, posted.channelId)
        val intent = shadowOf(posted.contentIntent).savedIntent
        // The game id goes in the deep-link path and the role in the query.
        assertEquals("dordetor://game-details/g-42?role=REFEREE", intent.dataString)
        // The content intent names MainActivity explicitly.
        assertEquals("com.dordetor.MainActivity", intent.component!!.className)
    }

    @Test
    fun databaseIsCopiedIntoBackups() {
        val c = appContainer()
        // The team is only saved; the backup copy is awaited below.
        runBlocking { c.teams.saveTeam("Backup Team") }
        val backups = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "db_backups")
        // The block returns null until a file named dordetor_v10_ followed by 8 digits, an
        // underscore and 6 digits with a .db extension appears. `listFiles` gives null while the
        // folder does not exist.
        val copy = awaitValue { backups.listFiles()?.firstOrNull { it.name.matches(Regex("dordetor_v10_\\d{8}_\\d{6}\\.db")) } }
        assertTrue(copy.length() > 0)
    }
}
