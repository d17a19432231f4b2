package com.dordetor.ui.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dordetor.AppContainer
import com.dordetor.LocalAppContainer

/** Composes [content] inside the app's container, as MainActivity provides it. */
fun ComposeContentTestRule.showInApp(container: AppContainer, content: @Composable () -> Unit) =
    setContent { CompositionLocalProvider(LocalAppContainer provides container) { content() } }

/** Waits up to 10 s (real time) until a node with [text] (substring) exists. */
fun ComposeContentTestRule.awaitText(text: String, timeoutMs: Long = 10_000) =
    awaitValue(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().firstOrNull() }

/** The text field labelled [label], scrolled into view, with its text replaced by [value]. */
fun ComposeContentTestRule.typeInto(label: String, value: String): SemanticsNodeInteraction =
    onNode(hasSetTextAction() and hasText(label)).performScrollTo().also { it.performTextReplacement(value) }

/**
 * Polls [check] in real time, letting the main looper (where view models work) and the UI settle
 * between tries, until it gives a value; waitUntil would count Robolectric's idle clock instead.
 */
fun <T : Any> ComposeContentTestRule.awaitValue(timeoutMs: Long = 10_000, check: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        waitForIdle()
        check()?.let { return it }
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(50)
    }
}
