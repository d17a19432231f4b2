/*
 * Renders the live clock control panel for a game from one GameState snapshot and routes every
 * user action back through caller-supplied callbacks. ClockPanel first derives gating flags from
 * the state: the last non-undone event, status, period, remaining clock, phase, rules.periodCount
 * and the displayed scores. It then lays out, top to bottom, a clock header, the touch-lock
 * controls, the start/stop toggle, the optional warmup and horn rows, the period and game buttons,
 * and a status line from UiStateError. The only state it holds itself is the unlock flag and an
 * endless pulse animation. Each gated button also requires that touch lock is not active.
 */
package com.dordetor.ui.live

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.formatLiveClock
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import java.util.Locale

/**
 * canScore is the master gate for every clock and period action; compact shrinks sizes and
 * spacing, nestedScroll makes the column scroll itself, and basicViewMode hides the warmup, horn
 * and overtime/shootout/end-game rows, leaving only the clock, toggle and period buttons.
 */
@Composable
fun ClockPanel(
    state: GameState,
    canScore: Boolean,
    compact: Boolean,
    nestedScroll: Boolean,
    onToggleClock: () -> Unit,
    onStartPeriod: () -> Unit,
    onStartOvertime: () -> Unit,
    onStartShootout: () -> Unit,
    onEndPeriod: () -> Unit,
    onEndGame: () -> Unit,
    onPlayManualHorn: () -> Unit,
    onPlayManualBuzzer: () -> Unit,
    touchLockEnabled: Boolean = false,
    hapticEnabled: Boolean = true,
    basicViewMode: Boolean = false,
    onStartWarmup: () -> Unit = {},
    onStartIntermission: () -> Unit = {},
    onEditClock: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Undone events are skipped, so undoing a PeriodEnd makes the period count as open again; with
    // no events, or all of them undone, this is null and periodEnded below is false.
    val lastLive = state.events.lastOrNull { !it.undone }
    // True only while the newest live event is the PeriodEnd itself; any later live event of
    // another type makes it false again.
    val periodEnded = lastLive?.payload is EventPayload.PeriodEnd
    // IN_REVIEW and FINAL both count as closed, which blocks starting regulation periods,
    // overtime, the shootout and ending the game.
    val closed = state.status == GameStatus.IN_REVIEW || state.status == GameStatus.FINAL

    // End Period needs a started period whose clock has run down to exactly 0 and which has no
    // PeriodEnd yet. Example: period 2 at 0 ms with a goal as the last event enables it; after it
    // is pressed, the new PeriodEnd event turns it off.
    val canEnd = canScore &&
        state.period > 0 &&
        state.clockRemainingMs == 0L &&
        !periodEnded &&
        state.phase != GamePhase.SHOOTOUT

    // Allowed before the first period (period 0) or once the current one has ended, while periods
    // remain. Example: periodCount 3 and period 2 ended gives 2 < 3, so it is enabled; once period
    // 3 ends, 3 < 3 fails and only overtime or the shootout can follow.
    val canStartRegulation =
        canScore &&
            (state.period == 0 || periodEnded) &&
            state.period < state.rules.periodCount &&
            !closed

    // Requires that the last regulation period (or a later one) has ended and that the phase is
    // neither OVERTIME nor SHOOTOUT. Once the phase becomes OVERTIME this button stays disabled,
    // even after that overtime period ends.
    val canStartOt =
        canScore && periodEnded && state.period >= state.rules.periodCount &&
            state.phase != GamePhase.OVERTIME &&
            state.phase != GamePhase.SHOOTOUT &&
            !closed

    // Can be entered straight from an ended period or while overtime is still running, and only on
    // a tied display score. Example: 2–2 enables it, 3–2 does not. It has no period-count
    // condition, so a tie after any ended period qualifies.
    val canStartSo = canScore && (periodEnded || state.phase == GamePhase.OVERTIME) &&
            state.phase != GamePhase.SHOOTOUT &&
            !closed &&
            state.displayHomeScore == state.displayAwayScore

    // Long-press haptic, only when enabled in settings
    val haptic = LocalHapticFeedback.current
    // Every action handler calls this before its callback; with haptics turned off the callback
    // still runs, only the vibration is skipped.
    fun triggerHaptic() {
        if (hapticEnabled) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // The toggle needs time left on the clock, while canEnd needs exactly 0. So at 0 ms the toggle
    // disables and End Period takes over; the two never compete on the same clock value.
    val clockEnabled = canScore &&
            state.period > 0 &&
            state.clockRemainingMs > 0L &&
            !closed &&
            state.phase != GamePhase.SHOOTOUT
    val isRunning = state.clockRunning

    // Held only in this composition with plain remember, so it starts locked again whenever the
    // panel re-enters composition. Because it is not cleared when touchLockEnabled goes off,
    // re-enabling the lock keeps whatever unlock state it had.
    var isUnlocked by remember { mutableStateOf(false) }
    // Every gated control checks this together with its own condition. With touchLockEnabled false
    // it is always false, so the lock never applies.
    val touchLockActive = touchLockEnabled && !isUnlocked

    // Alpha runs from 0.4 to 1.0 over 600 ms and back, a full cycle of 1200 ms. It is read only by
    // the border that appears while the clock runs.
    val infiniteTransition = rememberInfiniteTransition(label = "ClockPulse")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // Scrolling is added here only when nestedScroll is set, so a caller that already scrolls does
    // not get two nested vertical scrolls.
    Column(
        modifier = modifier
            .then(if (nestedScroll) Modifier.verticalScroll(rememberScrollState()) else Modifier),
        verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 1. Clock header panel
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (compact) 0.dp else 4.dp),
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFF0A0F18),
            border = BorderStroke(
                width = 1.5.dp,
                color = Color(0xFF1E293B)
            )
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = if (compact) 8.dp else 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Period label & power play indicator
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Period Indicator
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0xFF1E293B)
                    ) {
                        // Locale.ROOT keeps the uppercasing the same on every device regardless of
                        // the user's language settings.
                        Text(
                            text = state.periodLabel.uppercase(Locale.ROOT),
                            color = Color(0xFF00E5FF),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.sp,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                        )
                    }

                    // Power play / even strength status
                    val powerText = when {
                        // Home is checked first, so if both power-play flags were set, the home
                        // text would be shown.
                        state.homeOnPowerPlay -> "HOME POWER PLAY ⚡"
                        state.awayOnPowerPlay -> "AWAY POWER PLAY ⚡"
                        else -> "EVEN STRENGTH"
                    }
                    val powerColor = when {
                        // Both sides' power plays share the same yellow; only the text tells which
                        // team has it.
                        state.homeOnPowerPlay || state.awayOnPowerPlay -> Color(0xFFFFD600)
                        else -> Color(0xFF90CAF9)
                    }

                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = powerColor.copy(alpha = 0.15f),
                        border = BorderStroke(1.dp, powerColor.copy(alpha = 0.5f))
                    ) {
                        Text(
                            text = powerText,
                            color = powerColor,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.5.sp,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }

                // Giant Monospaced Countdown Display
                val timerColor = when {
                    // Branch order matters: stopped with time left is yellow, running is green
                    // even at 0 ms, and only stopped at 0 ms falls through to red.
                    !isRunning && state.clockRemainingMs > 0L -> Color(0xFFFFD600)
                    isRunning -> Color(0xFF00E676)
                    else -> Color(0xFFFF1744)
                }

                // The clock edit is wired at three nested levels (this Surface, the Row and the
                // Text), each gated on canScore && !touchLockActive, so a locked or read-only
                // panel cannot open the editor from any of them.
                Surface(
                    onClick = {
                        if (canScore && !touchLockActive) {
                            triggerHaptic()
                            onEditClock()
                        }
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Transparent
                ) {
                    Row(
                        modifier = Modifier
                            .clickable(
                                enabled = canScore && !touchLockActive,
                                onClick = {
                                    triggerHaptic()
                                    onEditClock()
                                }
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The monospace font gives every digit the same width, so the large
                        // countdown does not shift sideways as it ticks.
                        Text(
                            text = formatLiveClock(state.clockRemainingMs),
                            color = timerColor,
                            style = if (compact) MaterialTheme.typography.displayMedium else MaterialTheme.typography.displayLarge,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 2.sp,
                            modifier = Modifier.clickable(
                                enabled = canScore && !touchLockActive,
                                onClick = {
                                    triggerHaptic()
                                    onEditClock()
                                }
                            )
                        )
                        // The pencil is composed only when editing is allowed, which is why its
                        // clickable needs no enabled flag of its own.
                        if (canScore && !touchLockActive) {
                            Text(
                                text = " ✏️",
                                fontSize = if (compact) 14.sp else 18.sp,
                                modifier = Modifier
                                    .clickable {
                                        triggerHaptic()
                                        onEditClock()
                                    }
                                    .padding(start = 4.dp)
                            )
                        }
                    }
                }
            }
        }

        // 2. Touch Lock Controls
        if (touchLockEnabled) {
            // Completing the slide sets isUnlocked, which flips touchLockActive to false and
            // enables all the gated controls on the next recomposition.
            if (touchLockActive) {
                SlideToUnlockWidget(
                    {
                        triggerHaptic()
                        isUnlocked = true
                    },
                    Modifier.fillMaxWidth()
                )
            } else {
                // Shown only while the lock feature is on and the panel is unlocked; the lock
                // button clears isUnlocked, which disables the gated controls again.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "🔓 Clock Controls Active",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF00E676),
                        fontWeight = FontWeight.Bold
                    )
                    TextButton(
                        onClick = {
                            triggerHaptic()
                            isUnlocked = false
                        }
                    ) {
                        Text("lock")
                    }
                }
            }
        }

        // 3. Start/stop clock toggle
        val toggleShape = RoundedCornerShape(18.dp)
        // Red while running, since the button then stops the clock; green while stopped, since it
        // then starts it.
        val activeGradient = if (isRunning) {
            Brush.verticalGradient(colors = listOf(Color(0xFFEF4444), Color(0xFF991B1B)))
        } else {
            Brush.verticalGradient(colors = listOf(Color(0xFF10B981), Color(0xFF047857)))
        }

        // The shadow, border and background below all repeat the enabled condition, so the
        // disabled look always matches the real enabled state.
        Surface(
            onClick = {
                triggerHaptic()
                onToggleClock()
            },
            enabled = clockEnabled && !touchLockActive,
            shape = toggleShape,
            shadowElevation = if (clockEnabled && !touchLockActive) 8.dp else 0.dp,
            border = if (!clockEnabled || touchLockActive) {
                BorderStroke(1.dp, Color(0xFF334155))
            } else {
                BorderStroke(
                    width = 2.dp,
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.65f),
                            (if (isRunning) Color(0xFFFF5252) else Color(0xFF10B981)).copy(alpha = 0.35f)
                        )
                    )
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 68.dp else 84.dp)
                .then(
                    if (isRunning) {
                        // This pulsing border depends only on isRunning, so it still shows when
                        // the toggle is disabled by touch lock.
                        Modifier.border(3.dp, Color(0xFFFF5252).copy(alpha = pulseAlpha), RoundedCornerShape(18.dp))
                    } else {
                        Modifier
                    }
                )
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = if (clockEnabled && !touchLockActive) {
                            activeGradient
                        } else {
                            Brush.verticalGradient(colors = listOf(Color(0xFF1E293B), Color(0xFF0F172A)))
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The label follows isRunning alone, so a disabled toggle still shows which action
                // it would take.
                Text(
                    text = if (isRunning) "⏸  STOP CLOCK" else "▶  START CLOCK",
                    color = Color.White,
                    style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.2.sp
                )
            }
        }

        // 4. Warmup / intermission and manual horn / buzzer controls
        if (!basicViewMode) {
            // Warmup and Intermission require only canScore and no touch lock; they do not check
            // the clock, period or closed status.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Surface(
                    onClick = {
                        triggerHaptic()
                        onStartWarmup()
                    },
                    enabled = canScore && !touchLockActive,
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E293B).copy(alpha = 0.9f),
                    border = BorderStroke(1.dp, Brush.verticalGradient(colors = listOf(Color.White.copy(alpha = 0.2f), Color(0xFF334155)))),
                    modifier = Modifier
                        .weight(1f)
                        .height(if (compact) 38.dp else 44.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("🔥 Warmup", fontSize = if (compact) 12.sp else 14.sp, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
                Surface(
                    onClick = {
                        triggerHaptic()
                        onStartIntermission()
                    },
                    enabled = canScore && !touchLockActive,
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E293B).copy(alpha = 0.9f),
                    border = BorderStroke(1.dp, Brush.verticalGradient(colors = listOf(Color.White.copy(alpha = 0.2f), Color(0xFF334155)))),
                    modifier = Modifier
                        .weight(1f)
                        .height(if (compact) 38.dp else 44.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("☕ Intermission", fontSize = if (compact) 12.sp else 14.sp, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
            }

            // 5. Standard controls: Buzzers & Horn
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Horn and buzzer pass no enabled flag, so they stay tappable under touch lock and
                // when canScore is false.
                Surface(
                    onClick = {
                        triggerHaptic()
                        onPlayManualHorn()
                    },
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E293B).copy(alpha = 0.9f),
                    border = BorderStroke(1.dp, Brush.verticalGradient(colors = listOf(Color.White.copy(alpha = 0.2f), Color(0xFF334155)))),
                    modifier = Modifier
                        .weight(1f)
                        .height(if (compact) 40.dp else 48.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("🎺 Manual Horn", fontSize = if (compact) 12.sp else 13.sp, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
                Surface(
                    onClick = {
                        triggerHaptic()
                        onPlayManualBuzzer()
                    },
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E293B).copy(alpha = 0.9f),
                    border = BorderStroke(1.dp, Brush.verticalGradient(colors = listOf(Color.White.copy(alpha = 0.2f), Color(0xFF334155)))),
                    modifier = Modifier
                        .weight(1f)
                        .height(if (compact) 40.dp else 48.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("🔔 Manual Buzzer", fontSize = if (compact) 12.sp else 13.sp, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
            }
        }

        // 6. Sequential Action Controls
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Starts the next regulation period while canStartRegulation holds; overtime and the
            // shootout have their own buttons.
            FilledTonalButton(
                onClick = {
                    triggerHaptic()
                    onStartPeriod()
                },
                enabled = canStartRegulation && !touchLockActive,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
            ) {
                // The label names the period about to start. Example: period 0 gives P1, and
                // period 2 ended gives P3.
                val next = if (state.period == 0) 1 else state.period + 1
                Text("Start P$next")
            }
            // Enabled only while canEnd holds, that is, with the clock at 0 and no PeriodEnd yet,
            // so a period cannot be ended with time left from this button.
            OutlinedButton(
                onClick = {
                    triggerHaptic()
                    onEndPeriod()
                },
                enabled = canEnd && !touchLockActive,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
            ) {
                Text("End Period")
            }
        }

        // In basic view this whole row is hidden, so overtime, the shootout and ending the game
        // are not offered here.
        if (!basicViewMode) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                FilledTonalButton(
                    onClick = {
                        triggerHaptic()
                        onStartOvertime()
                    },
                    enabled = canStartOt && !touchLockActive,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                ) {
                    Text("Start OT", fontSize = 12.sp)
                }
                FilledTonalButton(
                    onClick = {
                        triggerHaptic()
                        onStartShootout()
                    },
                    enabled = canStartSo && !touchLockActive,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                ) {
                    Text("Shootout", fontSize = 12.sp)
                }
                // Needs only an open game past period 0; it does not check the clock, the phase or
                // the scores.
                OutlinedButton(
                    onClick = {
                        triggerHaptic()
                        onEndGame()
                    },
                    enabled = canScore && !closed && state.period > 0 && !touchLockActive,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                ) {
                    Text("End Game", fontSize = 12.sp)
                }
            }
        }

        // Sits at the bottom of the column so the status text appears under every control.
        UiStateError(state)
    }
}

@Composable
fun UiStateError(state: GameState) {
    // Only FINAL and IN_REVIEW produce text; any other status yields no message, and nothing is
    // composed.
    val message = when (state.status) {
        GameStatus.FINAL -> "Final"
        GameStatus.IN_REVIEW -> "In review — open the sheet to sign and finalize"
        else -> ""
    }
    if (message.isNotEmpty()) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
