/*
 * Shows the TV scoreboard in a full-window dialog and keeps four pieces of test state that both
 * the scoreboard and the control panel read. The controls write that state through their change
 * callbacks. The scoreboard's completion callbacks clear only the goal and birthday flags. The
 * state is held with remember, so it resets whenever the modal leaves composition.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dordetor.ui.tv.TvScoreboardScreen

// Full-screen dialog that previews the TV scoreboard, with a control panel on top
// for triggering test goal, intermission and birthday animations.
@Composable
fun TvScoreboardPreviewModal(
    uiState: LiveUiState,
    initialTestBirthdayWish: Boolean = false,
    onOpenBirthdaySetup: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    var testGoal by remember { mutableStateOf(false) }
    // Intermission has no completion callback, so it stays on until the controls turn it off.
    var testIntermission by remember { mutableStateOf(false) }
    var testBirthday by remember { mutableStateOf(initialTestBirthdayWish) }
    // The count starts at 1 when the modal opens with the wish already on and at 0 otherwise; only
    // the controls change it afterwards. remember has no keys, so a later change to
    // initialTestBirthdayWish is ignored.
    var testBirthdayCount by remember { mutableIntStateOf(if (initialTestBirthdayWish) 1 else 0) }
    // With usePlatformDefaultWidth off, the content is not held to the platform's default dialog
    // width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Drawn first so the control Surface below paints over it. The finish callbacks clear
            // the goal and birthday flags, letting the controls start them again.
            TvScoreboardScreen(
                state = uiState,
                showTestGoal = testGoal,
                showTestIntermission = testIntermission,
                showTestBirthdayWish = testBirthday,
                testBirthdayTriggerCount = testBirthdayCount,
                onTestGoalComplete = { testGoal = false },
                onTestBirthdayWishComplete = { testBirthday = false },
            )
            // The 0xDD alpha leaves the panel slightly see-through over the scoreboard.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 12.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xDD000000),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = BorderStroke(1.dp, Color(0xFF30363D)),
            ) {
                // Each value and change pair writes straight back into the state above, so the
                // panel and scoreboard always show the same flags; onDismiss is the same callback
                // the dialog uses.
                TvScoreboardPreviewControls(onOpenBirthdaySetup = onOpenBirthdaySetup, onDismiss = onDismiss, testIntermission = testIntermission, onTestIntermissionChange = {
                    testIntermission = it
                }, testBirthday = testBirthday, onTestBirthdayChange = {
                    testBirthday = it
                }, testGoal = testGoal, onTestGoalChange = { testGoal = it }, testBirthdayCount = testBirthdayCount, onTestBirthdayCountChange = {
                    testBirthdayCount = it
                })
            }
        }
    }
}
