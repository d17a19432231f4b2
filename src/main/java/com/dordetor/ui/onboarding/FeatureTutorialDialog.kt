/*
 * Shows a wide dialog of feature tutorials, one module at a time, picked from a tab row. Each
 * module shows a mock video panel, then a checklist of steps and a hint card.
 * FeatureTutorialDialog keeps the chosen tab as an index into TutorialModule.entries and uses a
 * when to pick the private composable for that module. Each module composable passes its own mock
 * scene into SimulatedVideoPlayer and then calls TutorialStepList. The sandbox module is the only
 * one that reports back to the caller, through a callback that closes the dialog before the launch
 * callback runs. The scoring and penalty modules animate their scenes; the rest are static.
 */
package com.dordetor.ui.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun FeatureTutorialDialog(
    initialModule: TutorialModule = TutorialModule.SCORING,
    onLaunchSandbox: () -> Unit = {},
    onDismiss: () -> Unit
) {
    // The selection is stored as an ordinal, not as the enum, because the tab row and the content
    // both work by index into TutorialModule.entries. Since remember has no key, a new
    // initialModule passed after the first composition does not move the selection. The value
    // lasts only while the dialog stays in composition, so each new opening starts again from
    // initialModule.
    var selectedModule by remember { mutableIntStateOf(initialModule.ordinal) }
    // The index always comes from initialModule.ordinal or from forEachIndexed over the same
    // entries list, so this lookup stays in range.
    val current = TutorialModule.entries[selectedModule]

    // Turning off the platform default width lets the card below size itself against the whole
    // window rather than a narrower preset dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // 0.96 of the window width leaves a small margin at the sides; for example, a 400 dp wide
        // window gives a 384 dp card.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.96f)
                .padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("DordeTor Video Tutorials", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                    // The close icon, the Done button and an outside tap all call onDismiss only.
                    // The dialog never hides itself, so the caller must stop composing it when
                    // this callback fires.
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = "Close")
                    }
                }

                // Module tabs
                PrimaryTabRow(
                    selectedTabIndex = selectedModule,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Tapping a tab writes its index into selectedModule. That single write
                    // recomposes both the tab indicator and the content area below, because both
                    // read the same state.
                    TutorialModule.entries.forEachIndexed { index, module ->
                        Tab(
                            selected = selectedModule == index,
                            onClick = { selectedModule = index },
                            text = { Text(module.shortBadge, fontSize = 12.sp) }
                        )
                    }
                }

                // Content area with scrolling
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 520.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The enclosing column is capped at 520 dp and scrolls, so long modules scroll
                    // while the header, tabs and footer stay in place. Its scroll state is
                    // remembered at the same spot whatever module is shown, so switching tabs
                    // keeps the current offset rather than jumping to the top.
                    when (current) {
                        TutorialModule.SCORING -> GoalScoringTutorial()
                        // Each branch is a separate composable, so switching tabs drops the old
                        // module's remembered state. For example, returning to this tab restarts
                        // the penalty countdown from 2:00.
                        TutorialModule.PENALTIES -> ClockAndPenaltiesTutorial()
                        TutorialModule.ROSTER -> RosterCheckInTutorial()
                        TutorialModule.DISPLAYS -> TvAndWebhooksTutorial()
                        // The dialog is dismissed before the launch callback runs, so the caller
                        // can close the tutorial and then open the sandbox in one tap.
                        TutorialModule.SANDBOX -> SandboxTutorial(onLaunchSandbox = {
                            onDismiss()
                            onLaunchSandbox()
                        })
                    }
                }

                // Footer
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Behaves exactly like the close icon; the 44 dp minimum height keeps the
                    // button a comfortable touch target.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.heightIn(min = 44.dp)
                    ) {
                        Text("Done")
                    }
                }
            }
        }
    }
}

/**
 * Draws a fake video frame with a header line, a fixed-height stage that holds the caller's
 * content, and a caption. Nothing here plays media; any motion comes from the content lambda
 * itself.
 */
@Composable
private fun SimulatedVideoPlayer(
    title: String,
    durationLabel: String,
    content: @Composable () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0F141C)),
        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFF242E3D))
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A Surface with empty content and a circle shape is used purely as an 8 dp
                    // coloured dot.
                    Surface(
                        modifier = Modifier.size(8.dp),
                        shape = CircleShape,
                        color = Color(0xFFE53935)
                    ) {}
                    Text(
                        text = "SIMULATED VIDEO DEMO",
                        color = Color(0xFF8B949E),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                // durationLabel is shown exactly as passed in. It is not worked out from any
                // animation, so it can differ from the real loop length of the scene.
                Text(
                    text = durationLabel,
                    color = Color(0xFF8B949E),
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }

            // The modifier order matters. Clip comes before background so the fill follows the
            // rounded corners, the border is drawn on top of the fill, and padding comes last so
            // it insets only the content. With a fixed 160 dp height and 8 dp padding on each
            // side, content gets at most 144 dp of height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF161B22))
                    .border(1.dp, Color(0xFF30363D), RoundedCornerShape(8.dp))
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                content()
            }

            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun GoalScoringTutorial() {
    // Fades between 0.4 and 1 over 800 ms and then back again, so one full pulse takes 1.6 s. The
    // transition lives only while this module is on screen.
    val infiniteTransition = rememberInfiniteTransition(label = "goalPulse")
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "goalAlpha"
    )

    // Apart from the pulsing alpha, everything in this scene is fixed text.
    SimulatedVideoPlayer(
        title = "Demonstration: 1-Click Goal Recording with Assists & Strength",
        durationLabel = "0:30 LOOP"
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only the badge background takes the animated alpha; the text on it stays fully
            // opaque.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFD32F2F).copy(alpha = alpha),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Text(
                    "GOAL!",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFF238636)
                ) {
                    Text("Power Play", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(4.dp))
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFF1F6FEB)
                ) {
                    Text("Empty Net", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(4.dp))
                }
            }
            Text(
                "Score: WOLVES 3 - 2 BEARS  (P2 14:22)",
                color = Color(0xFF58A6FF),
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }

    // The step strings carry their own numbers, because TutorialStepList adds no numbering of its
    // own.
    TutorialStepList(
        steps = listOf(
            "1. Tap Quick Goal on the sticky toolbar or press Ctrl+G.",
            "2. Select Scorer from the active roster list (search by number or name).",
            "3. Optionally select Primary and Secondary Assists.",
            "4. Choose strength (Even, Power Play, Short-Handed, Empty Net).",
            "5. Press Enter or tap Save Goal — horn sounds and live board updates instantly."
        ),
        shortcuts = "Hotkey: Ctrl+G (Goal) • Enter (Save) • Ctrl+Z (Undo)"
    )
}

@Composable
private fun ClockAndPenaltiesTutorial() {
    // The value is read as whole seconds in the formatting below, so 120 shows as 2:00.
    val timerMs = remember { Animatable(120f) } // Start at 2:00

    // Keyed on Unit, this coroutine starts once when the module enters composition and is
    // cancelled when it leaves. Cancellation is the only way out of the endless loop.
    LaunchedEffect(Unit) {
        while (true) {
            // Runs 120 down to 0 in 4000 ms at a linear rate, which is 30 displayed seconds for
            // each real second. animateTo suspends until it finishes, so the reset below always
            // waits for the run to end.
            timerMs.animateTo(0f, tween(4000, easing = LinearEasing))
            // Jumps straight back to 2:00 with no animation, so the next loop starts at once.
            timerMs.snapTo(120f)
        }
    }

    SimulatedVideoPlayer(
        title = "Demonstration: Automatic Penalty Timing & Power Play Release",
        durationLabel = "0:45 LOOP"
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // This period clock is fixed text and does not follow the animated countdown.
            Text("PERIOD 1 — 18:40", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Primary Home Penalty
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFF21262D),
                    border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFE53935)),
                    modifier = Modifier.padding(4.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("HOME PENALTY", color = Color(0xFFF85149), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        // toInt truncates toward zero. For example, 75.6 becomes 75, which gives
                        // min 1 and sec 15 and shows 1:15. The %02d pads single-digit seconds, so
                        // 65 shows as 1:05 rather than 1:5.
                        val seconds = timerMs.value.toInt()
                        val min = seconds / 60
                        val sec = seconds % 60
                        Text("%d:%02d".format(min, sec), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        Text("#8 OVECHKIN (Tripping)", color = Color(0xFF8B949E), fontSize = 10.sp)
                    }
                }

                // The panel on the right is static text; nothing here ends the power play when the
                // countdown reaches zero.
                Text("vs", color = Color(0xFF8B949E), fontSize = 12.sp)

                // Away power play panel
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFF1F6FEB).copy(alpha = 0.3f)
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("AWAY PP (POWER PLAY)", color = Color(0xFF00F3FF), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        Text("PLAYING 5-ON-3", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        Text("#97 MCDAVID (Hooking)", color = Color(0xFF8B949E), fontSize = 10.sp)
                    }
                }
            }
        }
    }

    TutorialStepList(
        steps = listOf(
            "1. Toggle Clock with the Big Button or press Spacebar.",
            "2. Tap Quick Penalty or press Ctrl+P to enter infractions.",
            "3. Select Minor (2:00), Major (5:00), Misconduct (10:00), or Custom.",
            "4. Minor penalties automatically wash out early when a Power Play goal is scored.",
            "5. Multiple stacked penalties queue in compliance with USAH/Hockey Canada rules."
        ),
        shortcuts = "Hotkey: Space (Start/Stop Clock) • Ctrl+P (Penalty) • Vol-Down (Period Buzzer)"
    )
}

@Composable
private fun RosterCheckInTutorial() {
    SimulatedVideoPlayer(
        title = "Demonstration: Digital Roster Verification & Goalie Designation",
        durationLabel = "0:30 LOOP"
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.fillMaxWidth().padding(4.dp)) {
            // Each row i takes its values from fixed three-item lists indexed by i. Any list
            // shorter than three would throw on the last row. The jersey numbers come out as #29,
            // #30 and #31.
            repeat(3) { i ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("#${i + 29}", color = Color(0xFF00F3FF), fontWeight = FontWeight.Bold, fontSize = 11.sp, modifier = Modifier.width(32.dp))
                        Text(listOf("KUEMPER, DAREN", "DOUGHTY, DREW", "GABORIK, PHILLIP")[i], color = Color.White, fontSize = 11.sp)
                    }
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = listOf(Color(0xFF00FF75), Color(0xFF00F3FF), Color(0xFFFF453F))[i]
                    ) {
                        Text(
                            listOf("DRESSED (GOALIE)", "DRESSED", "SUSPENDED")[i],
                            color = if (i == 2) Color.White else Color.Black,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                        )
                    }
                }
            }
        }
    }

    TutorialStepList(
        steps = listOf(
            "1. Open Roster Check-In from the Live Game top menu.",
            "2. Toggle player status: Dressed, Absent, AP (Affiliate/Call-Up), or Suspended.",
            "3. Suspended players cannot dress or log stats until cleared by league office.",
            "4. Tap 'Make Starter' on the active netminder for accurate goalie TOI tracking.",
            "5. Lock Roster before puck drop for official compliance."
        ),
        shortcuts = "Locking prevents accidental roster alterations during gameplay."
    )
}

/**
 * Shows a fixed scene of a small tablet mock, an arrow and a larger TV mock side by side. The row
 * needs 80 + 12 + 16 + 12 + 120 = 240 dp of width inside the stage.
 */
@Composable
private fun TvAndWebhooksTutorial() {
    SimulatedVideoPlayer(
        title = "Demonstration: External HDMI Display & SignalR Cloud Sync",
        durationLabel = "0:35 LOOP"
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Tablet
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFF1A2730),
                border = androidx.compose.foundation.BorderStroke(1.dp, Color.Gray),
                modifier = Modifier.size(width = 80.dp, height = 120.dp)
            ) {
                Column(
                    modifier = Modifier.padding(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("TABLET", color = Color.Gray, fontSize = 8.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("P1 18:40", color = Color.White, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                    Text("3-2", color = Color(0xFF00FF75), fontSize = 16.sp, fontWeight = FontWeight.Black)
                }
            }

            // The row is top-aligned, so 40 dp of vertical padding places the 16 dp arrow 40 dp
            // down, near the middle of the 120 dp tablet mock.
            Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color(0xFF00F3FF), modifier = Modifier.padding(vertical = 40.dp).size(16.dp))

            // TV
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFF0D1218),
                border = androidx.compose.foundation.BorderStroke(2.dp, Color(0xFF00F3FF)),
                modifier = Modifier.size(width = 120.dp, height = 100.dp)
            ) {
                Column(
                    modifier = Modifier.padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text("HDMI TV / CHROMECAST", color = Color(0xFF00F3FF), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    // The score is made from separate Texts so that each number can have its own
                    // colour and size.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("WOLVES", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(8.dp))
                        Text("3", color = Color(0xFF00FF75), fontSize = 18.sp, fontWeight = FontWeight.Black)
                        Spacer(Modifier.width(4.dp))
                        Text("-", color = Color.Gray, fontSize = 14.sp)
                        Spacer(Modifier.width(4.dp))
                        Text("2", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
                        Spacer(Modifier.width(8.dp))
                        Text("BEARS", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Text("PERIOD 1 | 18:40", color = Color(0xFFFF9000), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // These steps are plain strings; nothing in this file checks or opens the address or settings
    // they mention.
    TutorialStepList(
        steps = listOf(
            "1. Plug a USB-C to HDMI adapter from your tablet/phone to arena monitor.",
            "2. DordeTor automatically casts the giant stadium scoreboard overlay.",
            "3. Or open https://scoreboard.example/score/tv on any Smart TV browser over Wi-Fi.",
            "4. Configure Outbound Webhooks in Settings to sync with external team sites."
        ),
        shortcuts = "Sub-second SignalR live clock push keeps fans updated in real-time."
    )
}

/**
 * The tutorial content is followed by a full-width button. The callback it receives is the
 * dialog's wrapper, so pressing it closes the dialog before the sandbox is launched.
 */
@Composable
private fun SandboxTutorial(onLaunchSandbox: () -> Unit) {
    SimulatedVideoPlayer(
        title = "Demonstration: Practice Matchup Drill in Volatile In-Memory Storage",
        durationLabel = "0:25 LOOP"
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("SANDBOX TRAINING DRILL", color = Color(0xFFFF9000), fontSize = 11.sp, fontWeight = FontWeight.Black)
            Text("3V3 SCRIMMAGE", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
            HorizontalDivider(color = Color.DarkGray, modifier = Modifier.width(80.dp).padding(vertical = 4.dp))
            Text("NON-SCORING SIMULATION ONLY", color = Color(0xFF7FB88E), fontSize = 9.sp)
            Text("No cloud sync or national statistics recorded.", color = Color(0xFF7FB88E), fontSize = 9.sp)
        }
    }

    TutorialStepList(
        steps = listOf(
            "1. Toggle 'Sandbox Training Mode' under Settings.",
            "2. Pre-seeded with practice rosters and starting goalies.",
            "3. Practice entering goals, complex penalties, timeouts, and shootouts.",
            "4. Cloud syncing is completely blocked — test without fear of corrupting records.",
            "5. Tap 'Reset Sandbox' to restore the practice drill back to 0-0."
        ),
        shortcuts = "Practice drills live purely in RAM and evaporate on app close."
    )

    // The button sits inside the scrolling content column, so on short windows it may only show
    // after scrolling down.
    Button(
        onClick = onLaunchSandbox,
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
    ) {
        Text("Launch 3v3 Sandbox Now")
    }
}

/**
 * Lists each step with a check icon, then ends with a tinted card that shows the shortcut or hint
 * line with a lightning glyph in front. The steps are shown in list order; an empty list leaves
 * only the card.
 */
@Composable
private fun TutorialStepList(steps: List<String>, shortcuts: String) {
    Column(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        steps.forEach { step ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 2 dp top padding sits inside the 16 dp size, so the glyph is drawn at 14 dp
                // and nudged down to line up with the first line of text.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp).padding(top = 2.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                // weight(1f) gives the text whatever width is left after the icon, so long steps
                // wrap instead of running past the row.
                Text(
                    text = step,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // surfaceVariant at half alpha sets the hint card apart from the steps while still letting
        // the dialog surface show through.
        Card(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
        ) {
            Text(
                text = "⚡ $shortcuts",
                modifier = Modifier.padding(8.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
