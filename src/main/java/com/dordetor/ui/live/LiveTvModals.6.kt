/*
 * Renders a full-screen preview of the TV scoreboard inside a dialog, letting an operator switch
 * between goal-horn, birthday-wish and flood-screen test modes without touching live data. The
 * incoming live state is copied into a preview state, with either a synthetic birthday shooter or
 * cleared birthday and money-goal fields. Local toggle flags then decide which parts of the
 * scoreboard layout and overlays are drawn on top of it. A replay in progress switches all test
 * modes off, and the Back key or the close button dismisses the dialog.
 */
package com.dordetor.ui.live

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun TvScoreboardPreviewModal(
    uiState: LiveUiState,
    initialTestBirthdayWish: Boolean = false,
    onOpenBirthdaySetup: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the whole uiState and the flag, so the preview follows every live change.
    val previewState = remember(uiState, initialTestBirthdayWish) {
        // The birthday branch fills in a synthetic shooter so the overlay has data even when the
        // live state has no birthday wish.
        if (initialTestBirthdayWish) {
            // Stable fake player id derived from the score, so the preview stays the same across recompositions
            val shooterId = "${uiState.previousScore}:${uiState.currentScore}".sumOf { it.code } + uiState.previousScore
            // The goal team falls back from the money-goal team to home, then away, so the
            // floodlights can still pick a side.
            uiState.copy(
                latestGoalTeamId = uiState.moneyGoalTeamId ?: uiState.homeTeamId ?: uiState.awayTeamId,
                birthdayWishPlayerId = shooterId,
                birthdayWishPlayerName = "Jordan",
                birthdayWishGoals = (shooterId % 4) + 1,
            )
        } else {
            // Outside birthday testing, birthday fields and the money-goal team are cleared so no
            // live celebration leaks into the preview.
            uiState.copy(moneyGoalTeamId = null, birthdayWishPlayerId = null, birthdayWishPlayerName = null, birthdayWishGoals = 1)
        }
    }
    // Any non-null replay source counts as a replay, which disables test modes and skipping the
    // intermission.
    val isReplay = uiState.replaySource != null
    val showPreviewBadge = !DevelopmentFlags.hidePreviewMarks
    // The fade-in modifier is only applied while preview marks are shown; otherwise a plain
    // Modifier is passed through.
    val fadeInModifier = if (showPreviewBadge) Modifier.scoreboardFadeIn(initialTestBirthdayWish) else Modifier
    val tvFocusRequester = remember { FocusRequester() }
    TvScreenMode {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = true, dismissOnClickOutside = false),
        ) {
            var testIntermission by remember { mutableStateOf(false) }
            // Keyed on the initial flag so that reopening with a different flag resets the
            // birthday toggle and its counter.
            var testBirthday by remember(initialTestBirthdayWish) { mutableStateOf(initialTestBirthdayWish) }
            var testBirthdayCount by remember(initialTestBirthdayWish) { mutableIntStateOf(if (initialTestBirthdayWish) 1 else 0) }
            var testGoal by remember { mutableStateOf(false) }
            // Re-runs whenever replay status changes; entering a replay turns every test mode off,
            // but testBirthdayCount is kept.
            LaunchedEffect(isReplay) {
                if (isReplay) {
                    testIntermission = false
                    testBirthday = false
                    testGoal = false
                }
            }
            // Focus is requested once so the Box receives remote key events; runCatching keeps a
            // failed focus request from crashing the dialog.
            LaunchedEffect(Unit) { runCatching { tvFocusRequester.requestFocus() } }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent { event ->
                        if (event.key == Key.Back && (event.type == KeyEventType.KeyDown || event.nativeKeyEvent?.action == AndroidKeyEvent.ACTION_DOWN)) {
                            onDismiss()
                            true
                        } else false
                    }
                    .focusRequester(tvFocusRequester)
                    .focusable(true),
            ) {
                if (showPreviewBadge) TvRemoteFocusGlow()
                // Floodlights are hidden while the birthday overlay is up, so the two never draw
                // together.
                if (!testBirthday) {
                    TopFloodLights(
                        currentScore = previewState.currentScore,
                        lastGoalTeamId = previewState.latestGoalTeamId,
                        showPreviewBadge = showPreviewBadge,
                        fadeInModifier = fadeInModifier,
                        small = true,
                    )
                }
                fun hideAllTestModes() { testIntermission = false; testBirthday = false; testGoal = false }
                // The money-goal team survives only when the intermission test is the sole active
                // mode; every other combination strips it.
                StandardHudLayout(
                    state = if (testIntermission && !testBirthday && !testGoal) previewState else previewState.copy(moneyGoalTeamId = null),
                    showMoneyGoalLoop = testGoal,
                    scale = 20.0f,
                    forcePeriodBreak = testIntermission && !testBirthday && !testGoal,
                    headerTopPadding = 6.dp,
                    testMode = testIntermission && !testBirthday && !testGoal,
                    canSkipIntermission = testIntermission && !isReplay && !testBirthday && !testGoal,
                    onSkipIntermission = { hideAllTestModes() },
                    bottomToolbar = {
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("ARENA TV PREVIEW", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                            // Each test button clears the other two modes before toggling its own,
                            // so clicks leave at most one mode active.
                            OutlinedButton(onClick = {
                                testIntermission = false
                                testBirthday = false
                                testGoal = !testGoal
                            }) { Text(if (testGoal) "Stop Goal Horn" else "🚨 Test Goal Horn", fontSize = 12.sp) }
                            // The counter grows only when the birthday test is switched on, so
                            // each start counts as one more wish.
                            OutlinedButton(onClick = {
                                testGoal = false
                                testIntermission = false
                                testBirthday = !testBirthday
                                if (testBirthday) testBirthdayCount += 1
                            }) { Text(if (testBirthday) "Stop Birthday" else "🎂 Test Birthday Wish", fontSize = 12.sp) }
                            OutlinedButton(onClick = onOpenBirthdaySetup) { Text("👤 Birthday Setup", fontSize = 12.sp) }
                            OutlinedButton(onClick = {
                                testGoal = false
                                testBirthday = false
                                testIntermission = !testIntermission
                            }) { Text(if (testIntermission) "Live Board" else "🚜 Test Flood Screen", fontSize = 12.sp) }
                            Button(onClick = onDismiss) { Text("✕ Close Preview!") }
                        }
                    },
                )
                if (testBirthday) {
                    // When opened with the initial birthday flag, the name and wish count stay
                    // fixed at "Jordan" and 1; otherwise the live name is read from uiState,
                    // because previewState has it nulled.
                    BirthdayWishOverlay(
                        playerName = if (initialTestBirthdayWish) "Jordan" else uiState.birthdayWishPlayerName ?: "Jordan",
                        teamLogoUrl = null,
                        score = previewState.currentScore,
                        wishCount = if (initialTestBirthdayWish) 1 else testBirthdayCount,
                        showPreviewBadge = showPreviewBadge,
                        fadeInModifier = fadeInModifier,
                        small = true,
                        large = false,
                    )
                }
            }
        }
    }
}
