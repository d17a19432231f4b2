/*
 * Drives the real SettingsScreen under Robolectric over an app container and a local
 * CloudServerStub, and checks that each settings action reaches the settings store, the Room
 * database, the share flow or the server. Each test gets a fresh stub from start() and stops it in
 * stop(). settingsScreen composes the screen inside a container for a given base URL and returns
 * that container, so a test can act through the UI and then read results from c.settings,
 * c.database or the stub. Each read-back comes after waiting for the screen's own result message,
 * because saves finish after the click returns.
 */
package com.dordetor.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dordetor.DordeTorApp
import com.dordetor.data.CLOSED_LOOPBACK_URL
import com.dordetor.data.appContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.data.remote.SettingsStore
import com.dordetor.data.remote.settingsDataStore
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.stub.CloudServerStub
import com.dordetor.ui.support.awaitText
import com.dordetor.ui.support.awaitValue
import com.dordetor.ui.support.showInApp
import com.dordetor.ui.support.typeInto
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Settings jobs, each on the real SettingsScreen over DordeTorApp's container. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Assigned in start() before every test; settingsScreen's default argument reads
     * server.baseUrl, so the helper may only run after that.
     */
    private lateinit var server: CloudServerStub

    @Before fun start() { server = CloudServerStub.start() }
    @After fun stop() = server.stop()

    private fun settingsScreen(baseUrl: String = server.baseUrl) = appContainer(baseUrl).also {
        compose.showInApp(it) { SettingsScreen(onBack = {}, onOpenAuth = {}, onOpenLeagueSetup = {}, onOpenWhatsNew = {}) }
    }

    /**
     * Scrolls first, because rows low in the Settings list cannot be clicked off screen;
     * onNodeWithText compares the whole text and fails if no node or more than one node matches.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun serverUrlAndTokenSavedNormalized_testConnectionReachesHealthOrShowsRefusal() {
        // The container starts on CLOSED_LOOPBACK_URL, which the end of this test shows cannot be
        // reached, so "Connected to" can only come from the URL typed next.
        val c = settingsScreen(CLOSED_LOOPBACK_URL)
        // The typed URL has no scheme and ends in a slash, yet the saved value must equal
        // server.baseUrl, so the screen has to normalize it before saving.
        compose.typeInto("Server URL", "127.0.0.1:${server.port}/")
        compose.typeInto("API token", "tok-123")
        click("Test connection")
        compose.awaitText("Connected to")
        val saved = runBlocking { c.settings.current() }
        assertEquals(server.baseUrl, saved.baseUrl)
        assertEquals("tok-123", saved.token)
        // The raw DataStore entry under the token key must exist but differ from the typed token,
        // while c.settings.current() returns "tok-123", so the store holds the token in another
        // form and converts it back on read.
        val raw = runBlocking { ApplicationProvider.getApplicationContext<DordeTorApp>().settingsDataStore.data.first()[SettingsStore.Keys.TOKEN] }
        assertTrue(raw != null && raw != "tok-123")

        compose.typeInto("Server URL", CLOSED_LOOPBACK_URL)
        click("Test connection")
        compose.awaitText("Cannot reach IIS")
    }

    @Test
    fun themeTelemetrySyncTimeoutPinAndLayoutSaved_auditListShowsThem() {
        val c = settingsScreen()
        // Each switch is clicked once, so the later asserts need diagnostics to start off and
        // cloud sync to start on.
        click("Light")
        click("Send anonymous diagnostics")
        click("Cloud sync")
        compose.typeInto("Idle lock (minutes, 0 = off)", "7")
        // The dash is typed but the saved PIN is "1234", so non-digits are dropped before saving.
        compose.typeInto("Session PIN", "12-34")
        click("Customize live layout")
        compose.onNodeWithText("Faceoffs").performScrollTo().performClick()
        // The dialog is taller than the test screen, so its button is pressed through its click action.
        compose.onNodeWithText("Save layout").performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitValue { runBlocking { c.settings.liveLayout.first() }.takeIf { !it.showFaceoffs } }
        // takeIf yields null until both the PIN and the idle timeout are stored, so the wait ends
        // only when both text fields have saved.
        val s = compose.awaitValue { runBlocking { c.settings.current() }.takeIf { it.sessionPin == "1234" && it.idleTimeoutMinutes == 7 } }
        assertEquals("light", s.themeMode)
        assertTrue(s.telemetryEnabled)
        assertFalse(s.cloudSyncEnabled)
        compose.awaitText("Telemetry set to true")
        compose.onNodeWithText("SECURITY_PIN_UPDATE", substring = true).performScrollTo().assertIsDisplayed()
    }

    @Test
    fun webhookSavedAndTestPingReachesTheStandIn() {
        val c = settingsScreen()
        compose.typeInto("Webhook URL", "${server.baseUrl}/webhook/scores")
        compose.typeInto("Webhook secret", "s3cret")
        click("Save webhook")
        compose.awaitText("Webhook settings saved.")
        click("Test ping")
        // firstOrNull stays null until the stub has recorded a request on webhook/scores, which
        // ends the wait.
        compose.awaitValue { server.recorded("webhook/scores").firstOrNull() }
        assertEquals("${server.baseUrl}/webhook/scores", runBlocking { c.settings.current() }.webhookUrl)
    }

    @Test
    fun hcrSettingsSavedAndRosterSyncRuns() {
        val c = settingsScreen()
        // Registering on the stub as LeagueAdmin and saving the returned session signs the
        // container in before the HCR buttons are used.
        runBlocking { c.settings.saveSession(c.cloudApi.register(AuthRequest("hcr@club.test", "pw-1", role = "LeagueAdmin"))) }
        compose.typeInto("Association ID", "HC-TEST-7")
        click("Save HCR")
        // The text ends at an open parenthesis, so the wait matches a message that begins with the
        // saved association ID.
        compose.awaitText("Saved HCR 3.0 settings (HC-TEST-7")
        assertEquals("HC-TEST-7", runBlocking { c.settings.current() }.hcrAssociationId)
        click("Sync rosters now")
        compose.awaitText("✓ [")
    }

    @Test
    fun exportWritesJsonOfTheDatabaseAndFiresTheShareIntent() {
        val c = settingsScreen()
        runBlocking {
            val home = c.teams.saveTeam("Export Hawks")
            val away = c.teams.saveTeam("Export Owls")
            c.teams.savePlayer(Player("p-exp", home.id, 12, "Exporter", Position.C))
            c.games.createGame(home, away, RulePack.HOUSE, id = "g-exp")
            c.audit.recordImmediate("TEST_ROW", summary = "audit row for export")
        }
        click("Export all data")
        compose.awaitText("Data export generated successfully.")
        val app = ApplicationProvider.getApplicationContext<DordeTorApp>()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is read from cacheDir under the stream URI's last path segment, so the export
        // must be written directly there.
        val json = File(app.cacheDir, uri.lastPathSegment!!).readText()
        listOf("Export Hawks", "Exporter", "g-exp", "audit row for export").forEach { assertTrue(it, json.contains(it)) }
    }

    @Test
    fun wipeAllDataEmptiesTheDatabaseAndSettings() {
        val c = settingsScreen()
        runBlocking { c.teams.saveTeam("Wiped Wolves"); c.settings.savePreferences("Wipe League", "light") }
        click("Wipe all data")
        // The whole-text match on "Wipe" finds the confirm button and not the "Wipe all data" row.
        compose.onNodeWithText("Wipe").performClick()
        compose.awaitText("permanently erased")
        assertTrue(runBlocking { c.database.teamDao().getAll() }.isEmpty())
        // Because "light" was saved before the wipe and the theme now reads "dark", the wipe
        // resets settings as well as the database.
        assertEquals("dark", runBlocking { c.settings.current() }.themeMode)
    }

    @Test
    fun deleteAccountCallsTheServerAndWipes() {
        val c = settingsScreen()
        runBlocking {
            // The session comes from a real registration on the stub, so the server delete made by
            // "Delete account" has an account to remove.
            c.settings.saveSession(c.cloudApi.register(AuthRequest("gone@club.test", "pw-2")))
            c.teams.saveTeam("Local Lynx")
        }
        click("Delete account")
        compose.onNodeWithText("Delete").performClick()
        compose.awaitText("successfully erased from server and device")
        assertTrue(runBlocking { c.database.teamDao().getAll() }.isEmpty())
        assertFalse(runBlocking { c.settings.current() }.signedIn)
    }
}
