package com.dordetor.ui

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

/** Waits up to 10 s until a node with [text] (substring) exists. */
fun ComposeContentTestRule.awaitText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** The text field labelled [label], scrolled into view, with its text replaced by [value]. */
fun ComposeContentTestRule.typeInto(label: String, value: String): SemanticsNodeInteraction =
    onNode(hasSetTextAction() and hasText(label)).performScrollTo().also { it.performTextReplacement(value) }

/** Polls [check] while the main looper runs (view models work on it) until it gives a value. */
fun <T : Any> ComposeContentTestRule.awaitValue(timeoutMs: Long = 10_000, check: () -> T?): T {
    var value: T? = null
    waitUntil(timeoutMs) { value = check(); value != null }
    return value!!
}
