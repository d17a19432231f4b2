/*
 * Tests the canvas animation archive three ways: the archive screen filters its list by category
 * and plays the selected card, the mockup activity shows the spec chosen by a "specIndex" extra,
 * and an "autoExport" launch writes one PNG per archive entry. Each class applies LoopbackOnly
 * before anything else. The export test has no compose rule and instead waits on real time while
 * running the main looper itself.
 */
package com.dordetor.ui.tv

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class CanvasAnimationArchiveScreenTest {
    @get:Rule(order = 0) val loopback = LoopbackOnly()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test
    fun listsAnimationsByCategoryAndPlaysTheSelectedOne() {
        rule.setContent { CanvasAnimationArchiveScreen(onBack = {}) }
        // Choosing the penalty category hides other categories' cards, such as the birthday one,
        // and nothing plays yet.
        rule.onNodeWithText(ArchiveAnimationCategory.PENALTY_CALL.label).performClick()
        rule.onNodeWithText("🎂 BIRTHDAY WISH").assertDoesNotExist()
        rule.onNodeWithText("▶ PLAYING").assertDoesNotExist()

        val hooking = PenaltyAnimationType.HOOKING.headline
        // Before selection the hooking headline appears once, on its card.
        rule.onAllNodesWithText(hooking).assertCountEquals(1)

        rule.onNodeWithText(hooking).performClick()

        // Selecting the card starts playback.
        rule.onNodeWithText("▶ PLAYING").assertExists()
        // Card, stage title and the hooking scene's own headline on the stage.
        rule.onAllNodesWithText(hooking).assertCountEquals(3)
    }
}

@RunWith(RobolectricTestRunner::class)
class ArchiveMockupActivityTest {
    @get:Rule(order = 0) val loopback = LoopbackOnly()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test
    fun showsTheSpecGivenBySpecIndex() {
        // The first penalty-call spec is expected to show the hooking headline.
        val index = ALL_CANVAS_ARCHIVE_ANIMATIONS.indexOfFirst { it is ArchiveAnimationSpec.PenaltyCallItem }
        val intent = Intent(ApplicationProvider.getApplicationContext(), ArchiveMockupActivity::class.java)
            .putExtra("specIndex", index)
        // use closes the scenario when the block ends.
        ActivityScenario.launch<ArchiveMockupActivity>(intent).use {
            rule.onNodeWithText(PenaltyAnimationType.HOOKING.headline).assertExists()
        }
    }
}

// No compose rule here: the rule would put the export loop's delays on its own test clock.
@RunWith(RobolectricTestRunner::class)
class ArchiveMockupExportTest {

    @get:Rule(order = 0) val loopback = LoopbackOnly()
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun autoExportWritesOnePngPerAnimation() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ArchiveMockupActivity::class.java)
            .putExtra("autoExport", true)
        // setup takes the activity to resumed, and the extra starts the export loop.
        val activity = Robolectric.buildActivity(ArchiveMockupActivity::class.java, intent).setup().get()
        val folder = File(activity.getExternalFilesDir(null), "mockups_4s")
        fun pngs() = folder.listFiles().orEmpty().filter { it.name.endsWith(".png") }
        // The export loop's delays run on real time, so wait for them while running the main looper.
        val deadline = System.currentTimeMillis() + 60_000
        // Stops once every archive entry has a PNG or 60 s of wall time has passed.
        while (pngs().size < ALL_CANVAS_ARCHIVE_ANIMATIONS.size && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            // Runs the main-looper tasks due within the next 50 ms.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }

        // One PNG per archive entry; a timeout shows up here as a count mismatch.
        assertEquals(ALL_CANVAS_ARCHIVE_ANIMATIONS.size, pngs().size)
    }
}
