/*
 * Composes the What's New screen, the session lock overlay, the privacy consent modal and the
 * onboarding tour on their own with setContent, with no container or server. Each test checks what
 * the composable shows and which callbacks fire. Callbacks write into local counters or lists, so
 * tests can assert both how many calls were made and in what order. Expected titles come from
 * ReleaseNotesCatalog and PrivacyPolicy, so these checks follow those catalogs when their text
 * changes.
 */
package com.dordetor.ui.settings

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dordetor.domain.model.PrivacyPolicy
import com.dordetor.domain.model.ReleaseNotesCatalog
import com.dordetor.ui.onboarding.OnboardingTourModal
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What's New, the session lock, the privacy gate and the guided tour, composed as the app shows them. */
@RunWith(RobolectricTestRunner::class)
class SettingsModalsTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun whatsNewListsTheReleaseNotes() {
        compose.setContent { WhatsNewScreen(onBack = {}) }
        // Only the first catalog entry is checked; its version line is matched as a substring in
        // the form "version (build n)".
        val latest = ReleaseNotesCatalog.ALL.first()
        compose.onNodeWithText(latest.title).assertIsDisplayed()
        compose.onNodeWithText("${latest.version} (build ${latest.buildNumber})", substring = true).assertIsDisplayed()
    }

    @Test
    fun lockOverlayUnlocksOnlyWithTheRightPin() {
        var unlocked = 0
        // Keypad buttons are found by their digit labels. A wrong PIN must show "Wrong PIN"
        // without calling onUnlock. No clear key is pressed before the right PIN, and that PIN
        // must still unlock exactly once.
        compose.setContent { SessionLockOverlay(correctPin = "2468", onUnlock = { unlocked++ }) }
        "1357".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Wrong PIN").assertIsDisplayed()
        assertEquals(0, unlocked)
        "2468".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.onNodeWithText("OK").performClick()
        assertEquals(1, unlocked)
    }

    @Test
    fun blankPinUnlocksWithOneButton() {
        var unlocked = false
        // With a blank correctPin the overlay offers a single Unlock button and asks for no
        // digits.
        compose.setContent { SessionLockOverlay(correctPin = "", onUnlock = { unlocked = true }) }
        compose.onNodeWithText("Unlock").performClick()
        assertEquals(true, unlocked)
    }

    @Test
    fun privacyGateShowsThePolicy_declineKeepsItAcceptCallsBack() {
        val calls = mutableListOf<String>()
        // With mandatory set, Decline fires its callback but the modal stays open, since Accept is
        // still found afterwards.
        compose.setContent { PrivacyConsentModal(onAccept = { calls += "accept" }, onDecline = { calls += "decline" }, mandatory = true) }
        compose.onNodeWithText(PrivacyPolicy.SECTIONS.first().title).assertIsDisplayed()
        compose.onNodeWithText("Decline").performClick()
        compose.onNodeWithText("Accept").assertIsDisplayed().performClick()
        assertEquals(listOf("decline", "accept"), calls)
    }

    @Test
    fun tourPagesThroughItsSteps_tutorialsSandboxAndFinishCallBack() {
        val calls = mutableListOf<String>()
        compose.setContent {
            OnboardingTourModal(onDismiss = { calls += "done" }, onStartTutorials = { calls += "tutorials" }, onStartSandbox = { calls += "sandbox" })
        }
        compose.onNodeWithText("Welcome to DordeTor").assertIsDisplayed()
        compose.onNodeWithText("Tutorials").performClick()
        compose.onNodeWithText("Sandbox").performClick()
        // Tutorials and Sandbox call back without closing the tour, as Next is still found
        // afterwards. Three Next presses reach the "Privacy and security" page, where Finish calls
        // onDismiss.
        repeat(3) { compose.onNodeWithText("Next").performClick() }
        compose.onNodeWithText("Privacy and security").assertIsDisplayed()
        compose.onNodeWithText("Finish").performClick()
        assertEquals(listOf("tutorials", "sandbox", "done"), calls)
    }
}
