/*
 * Robolectric UI tests for AnalyticsDashboardDialog over a scored game. They click its export
 * buttons, then check the files written under the app cache and the intents that were started.
 * PdfDocument calls go to ShadowPdfDocument, and FileProvider roots are forgotten before each
 * test. sharedStreams collects the intents the clicks produced.
 */
package com.dordetor.ui.analytics

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dordetor.ui.sheet.forgetFileProviderRoots
import com.dordetor.ui.sheet.ShadowPdfDocument
import com.dordetor.ui.sheet.scoredGame
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ShadowPdfDocument::class])

class AnalyticsDashboardTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() = forgetFileProviderRoots()

    /**
     * Pops started activities until Robolectric returns null, which ends the sequence. Each call
     * empties the queue.
     */
    private fun sharedStreams(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun dashboardShowsPeriodsAndLeadersAndExportsPngAndPdf() {
        val (game, state) = scoredGame()
        rule.setContent { AnalyticsDashboardDialog(game, state, onDismiss = {}) }
        rule.onNodeWithText("📊 Scoring & Shots by Period").assertExists()
        // The leader row sits lower in the dialog, so it is scrolled into view before the check.
        rule.onNodeWithText("#9 Ann Home (HAW)").performScrollTo().assertExists()

        rule.onNodeWithText("Share PNG").performClick()
        rule.onNodeWithText("Export PDF").performClick()

        // The PNG and the PDF land in cacheDir/analytics. The extensions are sorted so the check
        // does not depend on the order the file system lists them.
        val files = File(app.cacheDir, "analytics").listFiles().orEmpty().map { it.extension }.sorted()
        assertEquals(listOf("pdf", "png"), files)
        // Compared as a set, so the order and number of the share intents don't matter, only their
        // MIME types.
        assertEquals(setOf("image/png", "application/pdf"), sharedStreams().map { it.type }.toSet())
    }

    @Test
    fun eventsExportAsJsonAndCsv() {
        val (game, state) = scoredGame()
        rule.setContent { AnalyticsDashboardDialog(game, state, onDismiss = {}) }
        rule.onNodeWithText("Events JSON").performScrollTo().performClick()
        rule.onNodeWithText("Events CSV").performScrollTo().performClick()

        // Sorting by extension puts csv first, so files[1] is the JSON export.
        val files = File(app.cacheDir, "exports").listFiles().orEmpty().sortedBy { it.extension }
        assertEquals(listOf("csv", "json"), files.map { it.extension })
        // The scored game's tripping penalty must appear in the JSON.
        assertTrue(files[1].readText().contains("Tripping"))
        val choosers = sharedStreams()
        // Both exports are shared through a chooser intent.
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_CHOOSER), choosers.map { it.action })
    }
}
