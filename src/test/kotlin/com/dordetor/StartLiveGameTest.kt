package com.dordetor

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dordetor.domain.model.RulePack
import com.dordetor.data.appContainer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher intent with a gameId extra, through MainActivity: the live game, then its keys. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StartLiveGameTest {
    // Effects resume on the main thread, as on a device, when the test advances the clock: the
    // navigation effect waits on the IO dispatcher, and the default unconfined test dispatcher
    // would navigate from that IO thread.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!shown(text)) {
            check(System.currentTimeMillis() < deadline) { "$text not shown within 10 s" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            rule.mainClock.advanceTimeByFrame()
            rule.waitForIdle()
        }
    }

    @Test
    fun gameIdExtraOpensTheLiveGameAndHardwareKeysReachIt() {
        val c = appContainer()
        runBlocking {
            c.settings.savePrivacyConsent(true)
            c.settings.saveGuidedTourCompleted(true)
            c.games.createGame(c.teams.saveTeam("Hawks"), c.teams.saveTeam("Wolves"), RulePack.HOUSE, id = "key-game")
        }
        val app = ApplicationProvider.getApplicationContext<DordeTorApp>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("gameId", "key-game")
        ActivityScenario.launch<MainActivity>(launcher).use { scenario ->
            waitFor("GOAL 🚨")
            val ctrlG = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G, 0, KeyEvent.META_CTRL_ON)
            scenario.onActivity { assertTrue(it.onKeyDown(KeyEvent.KEYCODE_G, ctrlG)) }
            waitFor("Goal — Hawks")
        }
    }
}
